/*
 * Shows the follow-up to a positive rating, built from a custom three-button layout instead of the
 * AlertDialog's own buttons. Each button forwards to the presenter and then closes the dialog.
 * Cancelling reaches the presenter through onCancel. The presenter, built with content, analytics
 * and rating-manager dependencies, calls launchApplicationStorePage when the user should be sent
 * to the store.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs.ratingDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.ratingDialog.RatingDialogManager;
import com.jaldevan.balthazar.android.ui.core.mvp.MvpDialogFragment;
import com.jaldevan.balthazar.android.utils.IntentUtils;

public class PositiveFeedbackDialogFragment extends MvpDialogFragment<PositiveFeedbackDialogMvp.IPresenter> implements PositiveFeedbackDialogMvp.IView {

    static final String TAG = "PositiveFeedbackDialogFragment";

    /**
     * Package-private; RatingDialogFragment creates it when the presenter chooses the positive
     * branch.
     */
    static PositiveFeedbackDialogFragment newInstance() {
        Bundle bundle = new Bundle();
        PositiveFeedbackDialogFragment fragment = new PositiveFeedbackDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Inflated with no parent because the builder attaches it through setView.
        ViewGroup rootView = (ViewGroup) getLifecycleActivity().getLayoutInflater().inflate(R.layout.dialog_big_3options, null);

        // Routes cancellation to this fragment so onCancel can notify the presenter.
        builder.setOnCancelListener(this);
        builder.setView(rootView);

        TextView txt_title = rootView.findViewById(com.jaldevan.fonctionpublique.R.id.txt_title);
        TextView txt_message = rootView.findViewById(R.id.txt_message);
        TextView btn_ok = rootView.findViewById(R.id.btn_ok);
        TextView btn_cancel = rootView.findViewById(R.id.btn_cancel);
        // The third button's label is not set here, so its text comes from the layout.
        TextView btn_dontask = rootView.findViewById(R.id.btn_dontask);

        txt_title.setText(R.string.ratingPopup_positiveOpinion_title_text);
        txt_message.setText(context.getString(R.string.ratingPopup_positiveOpinion_message_text_android));
        btn_ok.setText(R.string.ratingPopup_positiveOpinion_positiveButton_text);
        btn_cancel.setText(R.string.ratingPopup_positiveOpinion_negativeButton_text);

        // The dialog is dismissed only when a presenter exists. If the presenter is null, the tap
        // does nothing and the dialog stays open.
        btn_ok.setOnClickListener(view -> {
            if (presenter != null) {
                presenter.onPositiveButtonClicked();
                dismissAllowingStateLoss();
            }

        });

        btn_cancel.setOnClickListener(view -> {
            if (presenter != null) {
                presenter.onNotNowButtonClicked();
                dismissAllowingStateLoss();
            }
        });

        // The "don't ask" choice goes to its own presenter method, separate from "not now".
        btn_dontask.setOnClickListener(view -> {
            if (presenter != null) {
                presenter.onDontAskAgainClicked();
                dismissAllowingStateLoss();
            }
        });

        builder.setView(rootView);
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel, such as a back press or an outside tap, is treated as its own presenter event
        // rather than as one of the buttons.
        presenter.onDialogCancelled();
    }

    @Override
    protected PositiveFeedbackDialogMvp.IPresenter createPresenter() {
        Context context = getContext();
        return new PositiveFeedbackDialogPresenter(
                DatasourceFactory.contentDatasource(context),
                DatasourceFactory.analyticsManager(context),
                RatingDialogManager.getInstance(context));
    }

    @Override
    public void launchApplicationStorePage() {
        Context context = getContext();
        // Builds a store intent for this app's own package name and starts it from this fragment.
        Intent intent = IntentUtils.createStoreIntent(context, context.getPackageName());
        startActivity(intent);
    }
}
