/*
 * Shows a non-dismissable-by-back confirmation of the user's contact details, driven by a
 * presenter created in createPresenter. On every onResume the presenter's loadData is called, and
 * the presenter answers through displayPersonalInfo and/or displayName. displayPersonalInfo
 * rebuilds a list of label/value rows in containerInfo. displayName fills four rows that already
 * exist in the layout. The OK, cancel and edit-name buttons only forward to the presenter, which
 * calls back into the view methods to open edit screens or close. Closing, by cancel or by
 * dismissDialog, notifies the optional listener.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs.engagement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.mvp.MvpDialogFragment;
import com.jaldevan.balthazar.android.ui.main.partners.details.contact.editInfo.EditPersonalInfoActivity;
import com.jaldevan.balthazar.android.ui.profile.edit.EditUserActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ContactConfirmationDialogFragment extends MvpDialogFragment<ContactConfirmationDialogMvp.IPresenter> implements ContactConfirmationDialogMvp.IView {

    /**
     * Matched in onActivityResult to recognise the return from the name-editing screen.
     */
    public static final int REQUEST_CODE_EDIT_USER_NAME = 105;

    public interface ContactConfirmationDialogFragmentListener {
        void onDialogDimissed();
    }

    private ContactConfirmationDialogFragmentListener listener;

    private ViewGroup containerInfo;
    /**
     * Shown only when the phone row is present but empty, and hidden again when a phone value
     * arrives.
     */
    TextView txtErrorPhone;

    /**
     * Fixed rows inside the inflated layout, looked up once in onCreateDialog and written by
     * fillUserLine.
     */
    ViewGroup lineFirstName;
    ViewGroup lineLastName;
    ViewGroup lineBirthdate;
    ViewGroup lineEmail;
    /**
     * Short, locale-dependent date style used to show the birthdate, for example 3/14/90 in a US
     * locale.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);

    public static ContactConfirmationDialogFragment newInstance() {
        Bundle bundle = new Bundle();
        ContactConfirmationDialogFragment fragment = new ContactConfirmationDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected ContactConfirmationDialogMvp.IPresenter createPresenter() {
        Context context = getContext();
        return new ContactConfirmationDialogPresenter(
                DatasourceFactory.analyticsManager(context),
                DatasourceFactory.loginDatasource(context));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        ViewGroup rootView = (ViewGroup) getLifecycleActivity().getLayoutInflater().inflate(R.layout.dialog_confirm_contact, null);
        lineFirstName = rootView.findViewById(com.jaldevan.fonctionpublique.R.id.txt_name);
        lineLastName = rootView.findViewById(R.id.txt_last_name);
        lineBirthdate = rootView.findViewById(R.id.txt_birthdate);
        lineEmail = rootView.findViewById(com.jaldevan.fonctionpublique.R.id.txt_email);
        txtErrorPhone = rootView.findViewById(R.id.txt_missing_phone_error);

        rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(presenter != null){
                    presenter.onPositiveButtonClicked();
                }
            }
        });

        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(presenter != null){
                    presenter.onNegativeButtonClicked();
                }
            }
        });

        rootView.findViewById(R.id.btn_edit_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onEditNameClicked();
            }
        });

        containerInfo = rootView.findViewById(R.id.group_personal_info);
        builder.setCancelable(false);
        builder.setView(rootView);
        AlertDialog dialog = builder.create();
        // Tapping outside is still allowed to cancel, which runs onCancel and so reaches the
        // presenter and the listener.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so details edited in a launched activity are reloaded when the user
        // comes back.
        presenter.loadData();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(presenter != null){
            presenter.onDialogCancelled();
        }
        if (listener != null) {
            listener.onDialogDimissed();
        }
    }

    @Override
    public void displayPersonalInfo(Pair<String, String> firstName, Pair<String, String> lastName, Pair<String, String> phoneNumber, Pair<String, String> email) {
        // Clearing first keeps repeated loads, one per resume, from stacking duplicate rows.
        containerInfo.removeAllViews();
        addLine(firstName);
        addLine(lastName);
        // A null phone pair adds no phone row at all. A pair with an empty value instead produces
        // a red empty row and shows the error text.
        if (phoneNumber != null) {
            if (!TextUtils.isEmpty(phoneNumber.second)) {
                txtErrorPhone.setVisibility(View.GONE);
                addLine(phoneNumber);
            } else {
                addMissingPhone(phoneNumber);
            }
        }
        addLine(email);
    }

    /**
     * Reuses addLine with an empty value, then colours that value red. The pair is known non-null
     * here, so addLine returns a row.
     */
    private void addMissingPhone(Pair<String, String> pair) {
        ((TextView) addLine(new Pair<>(pair.first, "")).findViewById(com.jaldevan.fonctionpublique.R.id.txt_value)).setTextColor(ContextCompat.getColor(getContext(), R.color.colorRedError));
        txtErrorPhone.setVisibility(View.VISIBLE);
    }

    /**
     * A null pair adds nothing and returns null, so callers may pass absent fields directly. Rows
     * render as "Label : value" and are inflated against containerInfo for layout params before
     * being added.
     */
    private ViewGroup addLine(Pair<String, String> pair) {
        if (pair != null) {
            ViewGroup v = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_confirm_contact_field, containerInfo, false);
            TextView label = v.findViewById(R.id.txt_label);
            label.setText(pair.first + " : ");
            TextView value = v.findViewById(com.jaldevan.fonctionpublique.R.id.txt_value);
            value.setText(pair.second);
            containerInfo.addView(v);
            return v;
        }
        return null;
    }

    @Override
    public void openEditPersonalInfoDialog() {
        // Started without a result, so any changes are picked up by the loadData call in onResume.
        Intent startingIntent = EditPersonalInfoActivity.getStartingIntent(getContext());
        startActivity(startingIntent);
    }

    @Override
    public void dismissDialog() {
        // The listener is told before dismissing. dismissAllowingStateLoss lets this run even
        // after the activity's state has been saved.
        if (listener != null) {
            listener.onDialogDimissed();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void openEditProfileNamePage() {
        // The true flag is passed to the edit screen as given. The request code ties the answer
        // back to onActivityResult.
        Intent startingIntent = EditUserActivity.getStartingIntent(getContext(), true);
        startActivityForResult(startingIntent, REQUEST_CODE_EDIT_USER_NAME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the name editor triggers a refresh. A cancelled edit or
        // another request code is ignored.
        if (REQUEST_CODE_EDIT_USER_NAME == requestCode && Activity.RESULT_OK == resultCode) {
            presenter.onUserNameChanged();
        }
    }

    @Override
    public void displayName(String name, String lastName, Date birthdate, String email) {
        fillUserLine(getString(R.string.form_firstname),name,lineFirstName);
        fillUserLine(getString(R.string.form_lastname),lastName,lineLastName);
        // A missing birthdate still fills the row, with an empty value, so no stale text remains.
        if(birthdate != null){
            fillUserLine(getString(R.string.form_birthdate),dateFormat.format(birthdate),lineBirthdate);
        }else{
            fillUserLine(getString(R.string.form_birthdate),"",lineBirthdate);
        }
        fillUserLine(getString(R.string.form_email),email,lineEmail);
    }

    /**
     * Writes into an existing row rather than inflating one, using the same "Label : " pattern as
     * addLine.
     */
    private void fillUserLine(String labelText, String valueText, ViewGroup container){
        TextView label = container.findViewById(R.id.txt_label);
        label.setText(labelText + " : ");
        TextView value = container.findViewById(com.jaldevan.fonctionpublique.R.id.txt_value);
        value.setText(valueText);
    }

    public void setListener(ContactConfirmationDialogFragmentListener listener) {
        this.listener = listener;
    }
}
