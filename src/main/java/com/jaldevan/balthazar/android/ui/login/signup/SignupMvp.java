/*
 * Declares the contract between the signup presenter and its view. The view calls loadData first,
 * with the requested access type or null. It then forwards form validity changes, validate clicks
 * carrying the current values as a map of string keys to field values, and retry clicks. The
 * presenter answers through the view methods, which cover form creation, validate-button state,
 * register progress and errors, content loading and content errors, and the move to profiling.
 */
package com.jaldevan.balthazar.android.ui.login.signup;

import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.user.MemberAccessType;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.List;
import java.util.Map;

interface SignupMvp {

    interface IPresenter extends Mvp.IPresenter<IView> {

        void loadData(MemberAccessType forAccessType);

        void onFormValidityChanged(boolean isFormValid);

        void onValidateButtonClicked(Map<String, FormFieldValue> fieldMap);

        void onContentErrorRetryButtonClicked();

    }

    interface IView extends Mvp.IView {

        void createForm(List<FormField> fieldList);

        void launchProfilingScreen();

        void setValidateButtonEnabled(boolean enabled);

        void displayValidateButton();

        void hideValidateButton();

        void displayRegisterProgressbar();

        void hideRegisterProgressbar(boolean successful);

        void displayRegisterError(com.jaldevan.balthazar.android.core.model.error.Error error);

        void displayContentProgressBar();

        void hideContentProgressBar();

        void displayContentError(com.jaldevan.balthazar.android.core.model.error.Error error);

        void hideContentError();

    }

}
