/*
 * Shows a loading dialog that cannot be cancelled, using dialog_loader with an optional message
 * passed through the fragment arguments. The factory methods store only non-empty strings.
 * onCreate reads them back before onCreateDialog builds the view.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = "ProgressDialogFragment";

    private static final String TITLE_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment.title";
    private static final String MESSAGE_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment.message";

    private String title = null;
    private String message = null;

    public static ProgressDialogFragment newInstance(String message) {
        return ProgressDialogFragment.newInstance(null, message);
    }

    /**
     * Empty strings are not stored, so they come back as null.
     */
    public static ProgressDialogFragment newInstance(String title, String message) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(title)) bundle.putString(TITLE_BUNDLE_KEY, title);
        if (!TextUtils.isEmpty(message)) bundle.putString(MESSAGE_BUNDLE_KEY, message);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments are read here because onCreate runs before onCreateDialog.
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            this.title = arguments.getString(TITLE_BUNDLE_KEY);
            this.message = arguments.getString(MESSAGE_BUNDLE_KEY);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_loader, null);
        TextView txtMessage = view.findViewById(R.id.txt_message);
        // An empty message keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(this.message)) {
            txtMessage.setText(this.message);
        }

        builder.setCancelable(false);
        builder.setView(view);

        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        // DialogFragment applies its own cancelable flag to the dialog, so the flag is also
        // cleared on the fragment to keep back presses from closing it.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
