/*
 * Declares the contract between a form-editing screen and its presenter, nested as IView and
 * IPresenter over the shared Mvp base types. The presenter loads data, either whole or for one
 * named step together with the current Form, and receives validate clicks, retry clicks and
 * validity changes. The view renders a form, shows or hides progress and errors for both content
 * loading and registering, and hands back its current field values as a map keyed by string.
 */
package com.jaldevan.balthazar.android.ui.main.partners.details.contact.editInfo;

import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.form.Form;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.List;
import java.util.Map;

public interface EditMemberFieldsMvp {

  interface IView extends Mvp.IView {
    void setValidateButtonEnabled(boolean enable);
    /**
     * Receives the fields still to fill and the fields already completed as separate lists, plus a
     * value map keyed by string and the existing media files.
     */
    void createForm(
        List<FormField> newFormFields, Map<String, FormFieldValue> fieldValuesMap,
        List<FormField> completedFormFields, List<MediaWithFile> existingFiles);
    void displayRegisterErrorWithRetryAndCloseOptions(Error error);
    void displayRegisterError(Error error);
    void displayContentError(Error error);
    void displayRegisterProgressbar();
    void hideRegisterProgressbar(boolean displayMessage);
    void displayContentProgressBar();
    void hideContentProgressBar();
    void closeScreenAfterSuccess();
    void launchMainScreenForSynchronization();
    void hideContentError();
    void displayAcceptSchoolAcceptanceAlso();
    Map<String, FormFieldValue> getFormValues();
    void setStepTitle(String stepTitle);
    void displayNextRefreshProfilingStep(String formStep, boolean isSurvey);
  }

  interface IPresenter extends Mvp.IPresenter<IView> {
    void loadData();
    void loadDataForStep(String formStep, Form currentForm);
    void onValidateButtonClicked(Map<String, FormFieldValue> fieldValuesMap);
    void onContentErrorRetryButtonClicked();
    void acceptSchoolContact();
    void onFormValidityChanged(boolean isValid);
  }
}
