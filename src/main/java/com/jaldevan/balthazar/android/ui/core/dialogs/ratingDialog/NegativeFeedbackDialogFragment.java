/*
 * Shows the follow-up to a negative rating: a standard AlertDialog with a title, a message and two
 * buttons. Button presses and cancellation are forwarded to a presenter, which is given the
 * support email address when it is created. When the presenter decides the user should write in,
 * it calls launchWriteEmailScreen. That method builds a prefilled email with the app name, app
 * version and Android version, then hands it to an email intent.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs.ratingDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.core.mvp.MvpDialogFragment;
import com.jaldevan.balthazar.android.utils.IntentUtils;

public class NegativeFeedbackDialogFragment extends MvpDialogFragment<NegativeFeedbackDialogMvp.IPresenter> implements NegativeFeedbackDialogMvp.IView, DialogInterface.OnClickListener {


    /**
     * Fragment tag used when RatingDialogFragment shows this dialog.
     */
    static final String TAG = "NegativeFeedbackDialogFragment";


    /**
     * Package-private; RatingDialogFragment creates it when the presenter asks for the negative
     * follow-up.
     */
    static NegativeFeedbackDialogFragment newInstance() {
        Bundle bundle = new Bundle();
        NegativeFeedbackDialogFragment fragment = new NegativeFeedbackDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected NegativeFeedbackDialogMvp.IPresenter createPresenter() {
        Context context = getContext();
        // The support address is resolved here and held by the presenter, which passes it back
        // into launchWriteEmailScreen.
        return new NegativeFeedbackDialogPresenter(DatasourceFactory.analyticsManager(context), IntentUtils.getEmailSupportAddress(context));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.ratingPopup_negativeOpinion_title_text);
        builder.setMessage(R.string.ratingPopup_negativeOpinion_message_text);
        builder.setPositiveButton(R.string.ratingPopup_negativeOpinion_positiveButton_text, this);
        builder.setNegativeButton(R.string.ratingPopup_negativeOpinion_negativeButton_text, this);
        // The fragment itself, through DialogFragment's cancel handling, receives the cancel and
        // reaches onCancel below.
        builder.setOnCancelListener(this);

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        presenter.onDialogCancelled();
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is closed before the presenter runs, so a screen the presenter opens is not
        // covered by it.
        dialog.dismiss();
        // Any other button value, such as neutral, is ignored.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                presenter.onPositiveButtonClicked();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                presenter.onNegativeButtonClicked();
                break;
        }
    }

    @Override
    public void launchWriteEmailScreen(String emailSupport) {
        Context context = getContext();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        PackageManager packageManager = context.getPackageManager();
        CharSequence applicationName = packageManager.getApplicationLabel(applicationInfo);
        // The version text is a fixed literal, not read from package info.
        String applicationVersionName = "5.6.5";
        String androidVersionName = Build.VERSION.RELEASE;
        String emailSubject = getString(R.string.ratingPopup_negativeOpinion_email_subject, applicationName);
        // The body starts with an info header, then one line each for app name, app version and
        // "Android" plus the release. A dashed separator and blank lines follow, and a comment
        // heading ends the body, where the user types below.
        String emailContent = getString(R.string.ratingPopup_negativeOpinion_email_content_infos_title) +
                "\n" +
                getString(R.string.ratingPopup_negativeOpinion_email_content_application_name) +
                " " +
                applicationName +
                "\n" +
                getString(R.string.ratingPopup_negativeOpinion_email_content_application_version) +
                " " +
                applicationVersionName +
                "\n" +
                getString(R.string.ratingPopup_negativeOpinion_email_content_os_version) +
                " Android " +
                androidVersionName +
                "\n" +
                "--------------------------------------------\n\n\n" +
                getString(R.string.ratingPopup_negativeOpinion_email_content_comment_title) +
                "\n";
        // Failure to build or start the email intent, for example when no app handles it, is
        // reported only as a short generic error toast.
        try {
            Intent emailIntent = IntentUtils.createShareByEmailIntent(emailSupport, emailSubject, emailContent);
            startActivity(emailIntent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.common_webserviceError_text, Toast.LENGTH_SHORT).show();
        }
    }
}
