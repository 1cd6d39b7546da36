/*
 * Full-screen dialog for choosing options of a form field's sub-field. Its arguments carry the
 * field, its current value and the chosen option; onCreate reads them. onViewCreated builds the
 * list adapter and then hands the form data to the presenter, which drives the title, option list
 * and item updates through the view methods. The validate button stays disabled while a required
 * sub-field has nothing selected, and this is re-checked after every item change. The back key
 * cancels through the presenter, and finishScreen dismisses the dialog.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields.subfield;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.core.model.form.FormFieldValidation;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.subfield.BalthazarFormSubFieldMvp.IPresenter;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.subfield.BalthazarFormSubFieldMvp.IView;
import com.jaldevan.balthazar.android.ui.core.mvp.MvpDialogFragment;
import com.jaldevan.balthazar.android.ui.core.views.recyclerview.DividerItemDecoration;

import java.util.List;

public class BalthazarFormSubFieldDialogFragment extends MvpDialogFragment<IPresenter> implements IView {

    public static final String TAG = "BalthazarFormSubFieldDialogFragment";

    /**
     * These keys carry the full class name, so these entries stay distinct from any other entries
     * the same Bundle may hold.
     */
    private static final String FORM_FIELD_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.forms.views.fields.subfield.BalthazarFormSubFieldDialogFragment.formField";
    private static final String FORM_FIELD_OPTION_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.forms.views.fields.subfield.BalthazarFormSubFieldDialogFragment.formFieldOption";
    private static final String FORM_FIELD_VALUE_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.forms.views.fields.subfield.BalthazarFormSubFieldDialogFragment.formFieldValue";

    @BindView(R.id.form_subfield_title_textview)
    TextView titleTextView;
    @BindView(R.id.form_subfield_options_recyclerview)
    RecyclerView optionsRecyclerView;
    @BindView(R.id.form_subfield_validate_button)
    View validateButton;

    /**
     * Set in onCreateView and released and cleared in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Created in setupRecyclerView. setOptionsList and notifyItemChanged use it, so the presenter
     * must not push items before onViewCreated has run setupRecyclerView.
     */
    private BalthazarFormSubFieldAdapter adapter;

    private FormField formField;
    private FormFieldValue formFieldValue;
    private FormFieldOption formFieldOption;



    /**
     * The field and option are stored as Parcelables and the value as a Serializable. A null value
     * is allowed; onCreate only checks that the field and option keys are present.
     */
    public static BalthazarFormSubFieldDialogFragment newInstance(final FormField formField,
                                                                final FormFieldValue formFieldValue,
                                                                final FormFieldOption formFieldOption) {
        Bundle args = new Bundle();
        args.putParcelable(FORM_FIELD_BUNDLE_KEY, formField);
        args.putSerializable(FORM_FIELD_VALUE_BUNDLE_KEY, formFieldValue);
        args.putParcelable(FORM_FIELD_OPTION_BUNDLE_KEY, formFieldOption);
        BalthazarFormSubFieldDialogFragment fragment = new BalthazarFormSubFieldDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The value key is not required, so getSerializable may return null for formFieldValue.
        if (args != null
                && args.containsKey(FORM_FIELD_BUNDLE_KEY)
                && args.containsKey(FORM_FIELD_OPTION_BUNDLE_KEY)) {
            formField = args.getParcelable(FORM_FIELD_BUNDLE_KEY);
            formFieldValue = (FormFieldValue) args.getSerializable(FORM_FIELD_VALUE_BUNDLE_KEY);
            formFieldOption = args.getParcelable(FORM_FIELD_OPTION_BUNDLE_KEY);
            // STYLE_NO_FRAME with theme 0 drops the dialog frame and keeps the default theme.
            // Together with the MATCH_PARENT window set in onStart, the dialog fills the screen.
            setStyle(STYLE_NO_FRAME, 0);
        } else {
            // Failing here exposes a wrongly built fragment at creation time, instead of a null
            // dereference later in subFieldRequired or in the presenter.
            throw new IllegalArgumentException("Fragment must be created with a form field and a form field option.");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views so the fragment keeps no references into the destroyed view
        // hierarchy.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    protected IPresenter createPresenter() {
        return new BalthazarFormSubFieldPresenter();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is removed before the dialog is returned and shown, because window
        // features must be requested before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed: presenter.onCancel runs before dismissal, and returning true
                // skips the dialog's default cancel handling. dismissAllowingStateLoss avoids an
                // exception if the state was already saved.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    presenter.onCancel();
                    dismissAllowingStateLoss();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is used without a dialog, so the window is only
        // sized and animated when one exists.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            Window window = dialog.getWindow();
            window.setLayout(width, height);
            window.setWindowAnimations(R.style.DialogAnimationFade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_form_subfield, container, false);
        // The returned Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
        // The order matters here. The adapter must exist before setFormInfos, since the presenter
        // may push options through setOptionsList. The validate button is set last, so
        // hasSelectedItems sees the presenter state that setFormInfos produced.
        setupRecyclerView();
        presenter.setFormInfos(formField, formFieldValue,formFieldOption);
        setUpValidateButton();
    }

    @Override
    public void setSubFieldTitle(String title) {
        titleTextView.setText(title);
    }

    @Override
    public void setOptionsList(List<BalthazarFormSubFieldOptionItem> optionItems) {
        adapter.setItemList(optionItems);

    }

    @Override
    public void notifyItemChanged(BalthazarFormSubFieldOptionItem updateItem) {
        adapter.notifyItemChanged(updateItem);
        // An item update may change the selection, so the button's enabled state is worked out
        // again after every change.
        setUpValidateButton();
    }

    @Override
    public void finishScreen() {
        dismissAllowingStateLoss();
    }

    /**
     * Disabled only when nothing is selected and the sub-field has a required validation. For
     * example, an optional sub-field keeps the button enabled even with zero selections.
     */
    private void setUpValidateButton()
    {
        if(!presenter.hasSelectedItems() && subFieldRequired(formFieldOption)){
            validateButton.setEnabled(false);
        } else validateButton.setEnabled(true);
    }

    /**
     * Returns true at the first validation with isRequired set. Returns false when the option has
     * no sub-field, no validation list, or an empty list.
     */
    private boolean subFieldRequired (FormFieldOption option) {
        if (option.subField() != null && option.subField().validation() != null) {
            List<FormFieldValidation> fieldValidations = option.subField().validation();
            if (fieldValidations != null) {
                for (FormFieldValidation fieldValidation : fieldValidations) {
                    if (fieldValidation.isRequired()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    @OnClick(R.id.form_subfield_validate_button)
    public void onValidateButtonClicked() {
        presenter.onValidateButtonClicked();
    }

    @OnClick(com.jaldevan.fonctionpublique.R.id.btn_close)
    public void onCloseButtonClicked() {
        presenter.onValidateButtonClicked();
    }

    /**
     * Uses a vertical, non-reversed linear layout with grey dividers. getContext is read here
     * while the view is being created, when the fragment is attached.
     */
    private void setupRecyclerView() {
        adapter = new BalthazarFormSubFieldAdapter(presenter);
        optionsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        optionsRecyclerView.setAdapter(adapter);
        optionsRecyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider_grey_light), false, false));

    }
}
