/*
 * Declares the login, registration, profiling-form and account operations of the user layer. Most
 * methods return nothing and take no callback, so their outcome is not handed back to the caller.
 * Only getProfilingFormOptions, submitProfilingForm and one updateMemberFields overload take a
 * callback. getLoggedUser and getParentOfLoggedUser return a user directly.
 */
package com.jaldevan.balthazar.android.core.datasources;

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiMember;
import com.jaldevan.balthazar.android.core.model.form.Form;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.core.model.form.FormStep;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.user.MemberAccessType;
import com.jaldevan.balthazar.android.core.model.user.User;

import java.util.List;
import java.util.Map;

public interface ILoginDatasource extends IBusDatasource {
    void registerApplication(boolean isSignInEnabled);

    void loginWithEmail(String email, String password);

    void loginWithGoogle(String googleIdTokenOrServerAuthCode);

    void loginWithEmailForPasserelle(String email, String password);

    /**
     * Reports a profiling submission: the ApiMember on success, or an error message string on
     * failure.
     */
    interface SubmitProfilingCallback {
        void onSuccess(ApiMember apiMember);

        void onError(String errorMessage);
    }

    void loginWithEmailWithoutProfiling(String childEmail, String childPassword);

    void registerNewUser(Map<String, Object> bodyParams);

    void postForgotPassword(String mEmail);

    void logout();

    User getLoggedUser();

    void getSignupForm(MemberAccessType memberAccessType);

    /**
     * Besides the field whose options are wanted, it receives the full list of profiling fields
     * and the values chosen so far; the options come back through the NetworkCallback.
     */
    void getProfilingFormOptions(FormField formField, List<FormField> profilingFormFields, Map<String, FormFieldValue> formValues, NetworkCallback<List<FormFieldOption>> callback);

    void getProfilingForm(boolean isFullRegistration, String skipStepId);

    void getUpdateUserProfilingForm();

    /**
     * Unlike the other form methods, the outcome comes back through SubmitProfilingCallback.
     */
    void submitProfilingForm(Form signUpForm, List<FormStep> profilingSteps, List<Map<String, FormFieldValue>> allSelectedStepsValues, SubmitProfilingCallback submitProfilingCallback);

    void submitSignupAndProfilingForm(List<FormField> signupStepFields, Map<String, FormFieldValue> formFieldStringMap);

    void updateUser(Map<String, Object> fieldsDTO);

    /**
     * Two overloads share this name: this one reports the result through a callback, and the next
     * one takes no callback.
     */
    void updateMemberFields(Map<String, Object>  dtos, NetworkCallback<Void> callback);

    void updateMemberFields(Map<String, Object> fieldsDTO);

    void updateUserProfiling(Map<String, Object> fieldsDTO);

    void onUserAppAssociationFound(String associationName);

    void deleteLoggedContent();

    void onAppAssociationFound(String associationName);

    void editProfilingForValuesForAnotherAccount(Map<String, FormFieldValue> formFieldStringMap);

    /**
     * Of the two overloads, the second also takes a cached profiling form; the AnotherAccount
     * variant above works on an account other than the logged one.
     */
    void editProfilingForValues(Map<String, FormFieldValue> formFieldStringMap);

    void editProfilingForValues(Map<String, FormFieldValue> fieldValueMap, Form cacheProfilingForm);

    void loginWithToken(String accessToken);

    void invalidateFirstSynchronization();

    User getParentOfLoggedUser();
}
