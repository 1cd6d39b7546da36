/*
 * Shows a blocking dialog built from a layout resource, filling its title, message, confirm and
 * cancel views from the fragment arguments that newInstance stores. Each button reports to the
 * registered listener whether the optional "don't ask again" checkbox is ticked, then closes the
 * dialog. When the layout contains a progress view, the confirm button leaves the dialog open, so
 * the caller drives showProgress and hideProgress and closes it itself. Both listeners are held in
 * fields, not in the arguments, so they are set on each instance through setListener and
 * setDismissListener.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.views.CustomBulletSpan;
import com.jaldevan.balthazar.android.utils.IntentUtils;

public class BigDialogFragment extends DialogFragment {

    private static final String TITLE_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment.title";
    private static final String LAYOUT_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment.layout";
    private static final String MESSAGE_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment.message";
    private static final String CONFIRM_BUTTON_TEXT_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment.confirmButtonText";
    private static final String NEGATIVE_BUTTON_TEXT_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment.negativeButtonText";

    private String title = null;
    private String message = null;
    private String confirmButtonText = null;
    private String negativeButtonText = null;
    /**
     * Replaced in onCreateDialog by the argument value, and any value below 1 there falls back to
     * dialog_big.
     */
    private int layout = R.layout.dialog_big;
    /**
     * Becomes true only in onCreateDialog, and only when the inflated layout has a
     * layout_progressBar view.
     */
    private boolean doNotDismissAfterValidation;
    private CheckBox checkBoxNeverAskAgain;
    private View progress;

    private BigDialogFragmentListener mListener;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Passes no negative text, so the cancel view of dialog_simple gets a null text.
     */
    public static BigDialogFragment newInstanceSimple(String title, String message, String confirmButtonText) {
        return BigDialogFragment.newInstance(title, message, confirmButtonText, null, R.layout.dialog_simple);
    }

    public static BigDialogFragment newInstance(String title, String message, String confirmButtonText, String negativeButtonText) {
        // A layout of 0 is never stored, so onCreateDialog reads 0 and falls back to dialog_big.
        return BigDialogFragment.newInstance(title, message, confirmButtonText, negativeButtonText, 0);
    }

    /**
     * Empty strings and non-positive layouts are left out of the bundle, so onCreateDialog reads
     * them back as null or 0.
     */
    public static BigDialogFragment newInstance(String title, String message, String confirmButtonText, String negativeButtonText, int layout) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(title)) bundle.putString(TITLE_BUNDLE_KEY, title);
        if (!TextUtils.isEmpty(message)) bundle.putString(MESSAGE_BUNDLE_KEY, message);
        if (!TextUtils.isEmpty(confirmButtonText)) bundle.putString(CONFIRM_BUTTON_TEXT_BUNDLE_KEY, confirmButtonText);
        if (!TextUtils.isEmpty(negativeButtonText)) bundle.putString(NEGATIVE_BUTTON_TEXT_BUNDLE_KEY, negativeButtonText);
        if (layout > 0) bundle.putInt(LAYOUT_BUNDLE_KEY, layout);
        BigDialogFragment fragment = new BigDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Get the layout to use in this DialogFragment
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.title = arguments.getString(TITLE_BUNDLE_KEY);
            this.message = arguments.getString(MESSAGE_BUNDLE_KEY);
            this.confirmButtonText = arguments.getString(CONFIRM_BUTTON_TEXT_BUNDLE_KEY);
            this.negativeButtonText = arguments.getString(NEGATIVE_BUTTON_TEXT_BUNDLE_KEY, null);
            this.layout = arguments.getInt(LAYOUT_BUNDLE_KEY, 0);
        }

        // The fragment re-applies this flag to the dialog, so cancelling is disabled here too and
        // only the buttons close it.
        setCancelable(false);

        // Inflate the layout for this fragment
        if(layout<1){
            // Zero means no layout was stored, for example after the four-argument newInstance.
            layout = R.layout.dialog_big;
        }
        ViewGroup dialogView = (ViewGroup) getActivity().getLayoutInflater().inflate(layout, null);
        TextView txtTitle = dialogView.findViewById(R.id.txt_title);
        // A title view is optional in the layout, and an empty title hides it rather than leaving
        // a blank line.
        if (txtTitle != null) {
            if (!android.text.TextUtils.isEmpty(title)) {
                txtTitle.setText(title);
            }
            else {
                txtTitle.setVisibility(View.GONE);
            }
        }

        TextView txtMessage = dialogView.findViewById(R.id.txt_message);
        // For dialog_rgpd each newline-separated line gets a bullet on its first character. For
        // "A\nB" the lines start at 0 and 2, so the spans cover [0,1) and [2,3).
        if(R.layout.dialog_rgpd == layout) {
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(message);

            String[] lines = message.split("\n");
            for(int i=0; i<lines.length; i++) {
                this.showBullet(ssBuilder, message, lines[i]);
            }

            txtMessage.setText(ssBuilder);
        } else {
            txtMessage.setText(message);
        }

        // Every layout used must contain btn_ok and btn_cancel, since both are used without a null
        // check.
        TextView btnOk = dialogView.findViewById(R.id.btn_ok);
        btnOk.setText(confirmButtonText);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The listener runs before the dismissal, so it can still reach the dialog and
                    // call showProgress.
                    mListener.onPositiveButtonClicked(isCheckboxDontAskAgainChecked());
                }
                // In layouts with a progress view the dialog stays open, and the caller must
                // dismiss it later.
                if (!doNotDismissAfterValidation) {
                    BigDialogFragment.this.dismissAllowingStateLoss();
                }
            }
        });

        View btnCancel = dialogView.findViewById(R.id.btn_cancel);
        // btn_cancel may be any View; only a TextView gets the negative text.
        if (btnCancel instanceof TextView) {
            ((TextView) btnCancel).setText(negativeButtonText);
        }
        btnCancel.setOnClickListener(view -> {
            if(mListener!=null) {
                mListener.onNegativeButtonClicked(isCheckboxDontAskAgainChecked());
            }
            // Cancelling always closes the dialog, even in layouts with a progress view.
            BigDialogFragment.this.dismissAllowingStateLoss();
        });

        TextView btnSupport = dialogView.findViewById(R.id.btn_support);
        if (btnSupport != null) {
            btnSupport.setOnClickListener(view -> {
                // Starts the email intent before dismissing, while the fragment is still attached
                // for startActivity.
                startActivity(IntentUtils.createEmailSupportIntent(getContext()));
                BigDialogFragment.this.dismissAllowingStateLoss();
            });
        }

        // May be null when the layout has no checkbox, in which case the listener receives false.
        checkBoxNeverAskAgain = dialogView.findViewById(R.id.checkbox_dont_ask);

        progress = dialogView.findViewById(R.id.layout_progressBar);
        if (progress != null) {
            doNotDismissAfterValidation = true;
        }

        builder.setCancelable(false);
        builder.setView(dialogView);

        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Puts a CustomBulletSpan, colored colorOrangeDark, over one character: the first character of
     * the first place where actual occurs in source.
     */
    private void showBullet(SpannableStringBuilder target, String source, String actual){
        target.setSpan(
                new CustomBulletSpan(60, ContextCompat.getColor(getContext(), R.color.colorOrangeDark) ),
                source.indexOf(actual),
                source.indexOf(actual) + 1 ,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Does nothing before onCreateDialog has run, or when the layout has no progress view.
     */
    public void showProgress() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    public void setListener(BigDialogFragmentListener listener){
        this.mListener = listener;
    }

    private boolean isCheckboxDontAskAgainChecked() {
        return checkBoxNeverAskAgain != null && checkBoxNeverAskAgain.isChecked();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The caller's listener runs after the fragment's own dismiss handling.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /* ****************************************************************************************** */
    // BigDialogFragmentListener INTERFACE
    /* ****************************************************************************************** */

    public interface BigDialogFragmentListener {
        /**
         * The flag is the state of the "don't ask again" checkbox, and is false when the layout
         * has none.
         */
        void onPositiveButtonClicked(boolean isCheckboxDontAskAgainChecked);

        void onNegativeButtonClicked(boolean isCheckboxDontAskAgainChecked);
    }

}
