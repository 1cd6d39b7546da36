/*
 * Shows the user's profile screen using MVP: createPresenter wires a UserProfileFragmentPresenter
 * to datasources, and the fragment serves as its IView. Once the view exists, onViewCreated asks
 * the presenter to load the user, and results come back through setUserMainInfos,
 * setUserProfileFields and the show/hide methods. Button clicks go to the presenter, which may ask
 * for a warning dialog. That dialog targets this fragment, and the chosen button returns through
 * onPositiveButtonClicked or onNegativeButtonClicked, keyed by request code. Editing the user
 * returns through onActivityResult, which reloads the user on success.
 */
package com.jaldevan.balthazar.android.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragmentListener;
import com.jaldevan.balthazar.android.ui.login.LoginActivity;
import com.jaldevan.balthazar.android.ui.login.welcome.WelcomeActivity;
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment;
import com.jaldevan.balthazar.android.ui.profile.edit.EditUserActivity;
import com.jaldevan.balthazar.android.utils.FlavorUtils;
import com.jaldevan.fonctionpublique.R;

import java.io.File;
import java.util.List;

public class UserProfileFragment extends AbstractMainFragment<UserProfileFragmentMvp.IPresenter>
        implements UserProfileFragmentMvp.IView, SimpleDialogFragmentListener {

    /**
     * The two dialog request codes tell the dialogs apart in the button callbacks and must differ
     * from each other; REQUEST_CODE_EDIT is used when starting the edit-user activity.
     */
    public static final int EDIT_PROFILE_WARNING_REQUEST_CODE = 53;
    public static final int LOGOUT_WARNING_DIALOG_REQUEST_CODE = 71;
    public static final int REQUEST_CODE_EDIT = 105;

    /**
     * Argument key for an optional toolbar title, read in onCreateView.
     */
    private static final String EXTRA_TITLE = "EXTRA_TITLE";

    @BindView(R.id.txt_name)
    TextView txtUserName;
    @BindView(R.id.txt_subtitle)
    TextView txtSubtitle;
    @BindView(R.id.txt_version)
    TextView txtVersion;
    @BindView(R.id.icon_user)
    ImageView iconUser;
    @BindView(R.id.user_profile_infos_fields_container)
    ViewGroup infosFieldsContainer;
    @BindView(R.id.user_profile_infos_edit_button)
    View btnEditProfiling;
    @BindView(R.id.user_profile_infos_section_container)
    View infosSectionContainer;

    /**
     * Keeps the binding made in onCreateView so that onDestroyView can clear the view fields.
     */
    private Unbinder unbinder;

    /**
     * Gives the fragment an empty argument bundle, so no toolbar title is configured.
     */
    public static UserProfileFragment newInstance() {

        Bundle args = new Bundle();

        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static UserProfileFragment newInstance(Category selectedCategory) {

        Bundle args = new Bundle();
        // A null category yields the same empty bundle as the no-argument factory.
        if (selectedCategory != null) {
            args.putString(EXTRA_TITLE, selectedCategory.getTitle());
        }

        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(com.jaldevan.balthazar.android.R.layout.fragment_user_profile, container, false);

        //customize fragment
        if (getArguments() != null) {
            // A title is present only when a non-null category was supplied; without one, the
            // toolbar is left as it is.
            String title = getArguments().getString(EXTRA_TITLE, null);
            if (title != null) {
                setupToolbar(title, false, null);
            }
        }

        // The edit icon is hidden when sign-up is disabled or in two app flavors checked by
        // FlavorUtils; onEditUserClicked tests the same conditions.
        if (!getResources().getBoolean(com.jaldevan.balthazar.android.R.bool.isSignUpEnabled) || FlavorUtils.isAppNomadSchool() || FlavorUtils.isAppPasserelle()) {
            final View editIcon = view.findViewById(com.jaldevan.balthazar.android.R.id.icon_edit);
            editIcon.setVisibility(View.GONE);
        }
        // The annotated view fields stay null until this bind, so nothing above this line uses
        // them.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts here and not in onCreateView, because the presenter's callbacks write
        // into bound views that exist only once the view has been created.
        presenter.loadUser();

        txtVersion.setText("(v5.6.5)");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields so that the destroyed hierarchy is not held. The
        // reference is then dropped because an Unbinder throws on a second unbind.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    protected UserProfileFragmentMvp.IPresenter createPresenter() {
        final Context context = getContext();
        // Reads the profiling-update switch from resources and passes it to the presenter together
        // with a fixed false flag.
        final boolean isUpdateProfilingEnabled = getResources().getBoolean(com.jaldevan.balthazar.android.R.bool.isUpdateProfilingEnabled);
        return new UserProfileFragmentPresenter(DatasourceFactory.loginDatasource(context),
                DatasourceFactory.analyticsManager(context),
                DatasourceFactory.statsManager(context),
                DatasourceFactory.getUserSessionManager(context),
                false,
                isUpdateProfilingEnabled);
    }

    @Override
    public void setUserMainInfos(String pUserName, String pUserSubtitle, @DrawableRes int pIconResId) {
        txtSubtitle.setText(pUserSubtitle);
        // An empty name hides the name view in one flavor and blanks its text in the others; a
        // non-empty name is shown as is.
        if (!TextUtils.isEmpty(pUserName)) {
            txtUserName.setText(pUserName);
        } else if(FlavorUtils.isAppNomadSchool()) {
            txtUserName.setVisibility(View.GONE);
        } else {
            txtUserName.setText("");
        }

        // The name becomes an edit entry point only in one flavor, and only while the fragment has
        // a context.
        if (!FlavorUtils.isAppNomadSchool() && getContext() != null && FlavorUtils.isAppCahier()) {
            FlavorUtils.setUserEditClickListener(this, txtUserName);
        }
        iconUser.setImageResource(pIconResId);
    }

    @Override
    public void displayUserInfosSection() {
        infosSectionContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideUserInfosSection() {
        infosSectionContainer.setVisibility(View.GONE);
    }

    @Override
    public void setUserProfileFields(List<Pair<String, String>> pRows) {

        // Existing rows are removed first, so each call replaces the list instead of appending to
        // it; a null list leaves the container empty.
        infosFieldsContainer.removeAllViews();

        if (pRows != null) {
            final int infosCount = pRows.size();
            // Each pair becomes one UserProfileFieldView, with first as the label and second as
            // the value, added in list order.
            for (int i = 0; i < infosCount; i++) {
                //retrieve info
                Pair<String, String> info = pRows.get(i);

                //create view and set info
                final UserProfileFieldView fieldView = new UserProfileFieldView(getContext());
                fieldView.setLabel(info.first);
                fieldView.setValue(info.second);

                //add it to container
                infosFieldsContainer.addView(fieldView);
            }
        }
    }

    @Override
    public void setUserAvatar(File pUserAvatarFile) {
    }

    @Override
    public void displayEditProfileWarningDialog() {
        SimpleDialogFragment warningAlertFragment = SimpleDialogFragment.newInstance(getString(com.jaldevan.balthazar.android.R.string.profileUserScreen_profiling_infos_edit_warning_popup_title),
                getString(com.jaldevan.balthazar.android.R.string.profileUserScreen_profiling_infos_edit_warning_popup_message),
                getString(com.jaldevan.balthazar.android.R.string.profileUserScreen_profiling_infos_edit_warning_popup_validate_button),
                getString(com.jaldevan.balthazar.android.R.string.profileUserScreen_profiling_infos_edit_warning_popup_cancel_button),
                EDIT_PROFILE_WARNING_REQUEST_CODE);
        // The same request code goes to the dialog and to the target fragment link; the button
        // callbacks below switch on it to pick the presenter call.
        warningAlertFragment.setTargetFragment(this, EDIT_PROFILE_WARNING_REQUEST_CODE);
        warningAlertFragment.show(getFragmentManager(), SimpleDialogFragment.class.getSimpleName());
    }

    @Override
    public void launchProfilingScreen() {
        startActivity(LoginActivity.getEditProfilingStartingIntent(getContext()));
    }

    @Override
    public void displayRankingInfo(String pCurrentBadgeName, Pair<String, Integer> pNextBadgeInfos) {
        //no ranking badges in this fragment;
    }

    @Override
    public void launchEditUserScreen() {
        // Started for a result so that onActivityResult can reload the user after an edit.
        startActivityForResult(EditUserActivity.getStartingIntent(getLifecycleActivity(), true), REQUEST_CODE_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK triggers a reload, whatever the request code; other results leave the
        // screen unchanged.
        if (Activity.RESULT_OK == resultCode) {
            // The user has updated the name and or the avatar
            presenter.loadUser();
        }
    }

    @Override
    public void displayLogoutWarningDialog() {
        // The logout dialog has no title, only a message with yes and cancel buttons.
        final SimpleDialogFragment warningAlertFragment = SimpleDialogFragment.newInstance(null, getString(com.jaldevan.balthazar.android.R.string.profileUserScreen_logout_warning_popup_message),
                getString(com.jaldevan.balthazar.android.R.string.common_alert_yesButton_text),
                getString(com.jaldevan.balthazar.android.R.string.common_alert_cancelButton_text),
                LOGOUT_WARNING_DIALOG_REQUEST_CODE);
        warningAlertFragment.setTargetFragment(this, LOGOUT_WARNING_DIALOG_REQUEST_CODE);
        warningAlertFragment.show(getFragmentManager(), SimpleDialogFragment.class.getSimpleName());
    }

    @Override
    public void redirectToWelcomeScreen() {
        // Opens the welcome screen, then finishes the hosting activity if the fragment still has
        // one.
        WelcomeActivity.start(getLifecycleActivity(), true);
        FragmentActivity activity = getLifecycleActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void hideProfilingEditButton() {
        btnEditProfiling.setVisibility(View.GONE);
    }

    @OnClick(R.id.user_profile_infos_edit_button)
    public void onEditUserProfileInfosButtonClicked() {
        presenter.onEditUserProfileInfosButtonClicked();

    }

    @OnClick(R.id.btn_logout)
    public void onLogoutButtonClicked() {
        presenter.onLogoutButtonClicked();
    }

    @OnClick(R.id.txt_name)
    public void onEditUserClicked() {
        // Uses the same conditions that hide the edit icon in onCreateView, so tapping the name
        // does nothing in those configurations.
        if (!FlavorUtils.isAppNomadSchool() && !FlavorUtils.isAppPasserelle() && getResources().getBoolean(com.jaldevan.balthazar.android.R.bool.isSignUpEnabled)) {
            presenter.onEditUserClicked();
        }
    }

    @Override
    public void onPositiveButtonClicked(DialogInterface dialog, Integer requestCode) {
        // The dialog is dismissed before the presenter is told; request codes other than the two
        // dialog codes are ignored.
        dialog.dismiss();
        switch (requestCode) {
            case EDIT_PROFILE_WARNING_REQUEST_CODE:
                presenter.onConfirmEditProfileWarningDialog();
                break;
            case LOGOUT_WARNING_DIALOG_REQUEST_CODE:
                presenter.onConfirmLogoutWarningDialog();
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(DialogInterface dialog, Integer requestCode) {
        // Same routing as the positive callback, except that it calls the matching cancel method.
        dialog.dismiss();
        switch (requestCode) {
            case EDIT_PROFILE_WARNING_REQUEST_CODE:
                presenter.onCancelEditProfileWarningDialog();
                break;
            case LOGOUT_WARNING_DIALOG_REQUEST_CODE:
                presenter.onCancelLogoutWarningDialog();
                break;
        }
    }
}
