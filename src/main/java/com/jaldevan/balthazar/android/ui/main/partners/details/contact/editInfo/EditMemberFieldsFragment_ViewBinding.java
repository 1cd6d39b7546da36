/*
 * Connects the fragment's view fields to views found by id in the inflated layout, and clears them
 * again. ButterKnife.bind in onCreateView returns an instance of this class, and the fragment
 * later calls unbind on it from onDestroyView.
 */
package com.jaldevan.balthazar.android.ui.main.partners.details.contact.editInfo;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.ui.core.forms.views.BalthazarFormView;
import com.jaldevan.balthazar.android.ui.core.views.CustomCircularProgressButton;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;
import com.jaldevan.fonctionpublique.R;

public class EditMemberFieldsFragment_ViewBinding implements Unbinder {
    private EditMemberFieldsFragment target;

    public EditMemberFieldsFragment_ViewBinding(EditMemberFieldsFragment target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field when the id is missing from the
        // layout, so a layout change that drops one of these views fails at bind time.
        target.formView = Utils.findRequiredViewAsType(source, R.id.formview, "field 'formView'", BalthazarFormView.class);
        target.progressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
        target.errorView = Utils.findRequiredViewAsType(source, R.id.signup_errorview, "field 'errorView'", ErrorView.class);
        target.btnValidate = Utils.findRequiredViewAsType(source, R.id.btn_validate, "field 'btnValidate'", CustomCircularProgressButton.class);
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
        target.btnSchoolInstitutNotFound = Utils.findRequiredViewAsType(source, R.id.btn_underline_bottom, "field 'btnSchoolInstitutNotFound'", TextView.class);
        target.btnClose = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose'");

    }

    @Override
    public void unbind() {
        EditMemberFieldsFragment target = this.target;
        // A second unbind throws; the target reference is cleared before the fields so the binding
        // cannot be reused.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.formView = null;
        target.progressBar = null;
        target.errorView = null;
        target.btnValidate = null;
        target.txtTitle = null;
        target.btnSchoolInstitutNotFound = null;
        target.btnClose = null;
    }
}
