/*
 * Shows the first step of the rating flow and chains to the positive or negative follow-up dialog.
 * In onCreate, the shared rating manager is told the dialog has been displayed. The custom OK and
 * cancel buttons call the presenter and then dismiss. The presenter, which holds the same rating
 * manager and an analytics manager, responds by calling displayPositiveFeedbackDialog or
 * displayNegativeFeedbackDialog. Each of those shows the next fragment through this fragment's
 * manager.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs.ratingDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.core.mvp.MvpDialogFragment;

import timber.log.Timber;

public class RatingDialogFragment extends MvpDialogFragment<RatingDialogMvp.IPresenter> implements RatingDialogMvp.IView, DialogInterface.OnClickListener {

    /**
     * Public tag for callers that show this dialog through a fragment manager.
     */
    public static final String TAG = "RatingDialogFragment";

    public static RatingDialogFragment newInstance() {
        Bundle bundle = new Bundle();
        RatingDialogFragment fragment = new RatingDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatasourceFactory.ratingDialogManager(getContext()).setDialogDisplayed();
    }

    @Override
    protected RatingDialogMvp.IPresenter createPresenter() {
        Context context = getContext();
        return new RatingDialogPresenter(DatasourceFactory.ratingDialogManager(context), DatasourceFactory.analyticsManager(context));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        ViewGroup rootView = (ViewGroup) getLifecycleActivity().getLayoutInflater().inflate(R.layout.dialog_rating, null);

        // The installed app label is read here and inserted into the message text.
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        PackageManager packageManager = context.getPackageManager();
        CharSequence applicationName = packageManager.getApplicationLabel(applicationInfo);

        builder.setOnCancelListener(this);
        builder.setView(rootView);

        TextView txt_title = rootView.findViewById(com.jaldevan.fonctionpublique.R.id.txt_title);
        txt_title.setText(R.string.ratingPopup_main_title_text);
        TextView txt_message = rootView.findViewById(R.id.txt_message);
        TextView btn_ok = rootView.findViewById(R.id.btn_ok);
        TextView btn_cancel = rootView.findViewById(R.id.btn_cancel);
        txt_message.setText(context.getString(R.string.ratingPopup_main_message_text, applicationName));
        // The presenter is called before dismissal, so it can request the follow-up dialog while
        // this one is still attached.
        btn_ok.setOnClickListener(view -> {
            if (presenter != null) {
                presenter.onPositiveButtonClicked();
                dismissAllowingStateLoss();
            }
        });

        btn_cancel.setOnClickListener(view -> {
            if (presenter != null) {
                presenter.onNegativeButtonClicked();
                dismissAllowingStateLoss();
            }
        });

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (presenter != null) {
                    presenter.onPositiveButtonClicked();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (presenter != null) {
                    presenter.onNegativeButtonClicked();
                }
                break;
        }
    }

    @Override
    public void displayPositiveFeedbackDialog() {
        // Showing can throw, for example after the host's state was saved. The error is only
        // logged, so the flow then ends without a follow-up.
        try {
            PositiveFeedbackDialogFragment positiveFeedbackDialogFragment = PositiveFeedbackDialogFragment.newInstance();
            positiveFeedbackDialogFragment.show(getFragmentManager(), PositiveFeedbackDialogFragment.TAG);
        } catch (Exception e) {
            Timber.e("Could not display Positive Feedback Dialog");
        }
    }

    @Override
    public void displayNegativeFeedbackDialog() {
        // Same pattern as the positive branch, using the negative dialog's tag so it can be found
        // in the fragment manager.
        try {
            NegativeFeedbackDialogFragment negativeFeedbackDialogFragment = NegativeFeedbackDialogFragment.newInstance();
            negativeFeedbackDialogFragment.show(getFragmentManager(), NegativeFeedbackDialogFragment.TAG);
        } catch (Exception e) {
            Timber.e("Could not display Negative Feedback Dialog");
        }
    }
}
