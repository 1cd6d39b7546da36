/*
 * Assigns SigninFragment's email field, password field and forgotten-password link by id from the
 * inflated fragment view, and nulls them again on unbind; this is the Unbinder that onCreateView
 * stores.
 */
package com.jaldevan.balthazar.android.ui.login.signin;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.BalthazarFormFieldPasswordType;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.BalthazarFormFieldTextType;

public class SigninFragment_ViewBinding implements Unbinder {
    private SigninFragment target;

    /**
     * Only the two-argument form exists, because the fragment's views come from a separately
     * inflated layout rather than from the target itself.
     */
    public SigninFragment_ViewBinding(SigninFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails at bind time if an id is missing or the view has another
        // type, naming the field in its message.
        target.emailFormFieldView = Utils.findRequiredViewAsType(source, R.id.signin_email_edittext, "field 'emailFormFieldView'", BalthazarFormFieldTextType.class);
        target.passwordFormFieldView = Utils.findRequiredViewAsType(source, R.id.signin_password_edittext, "field 'passwordFormFieldView'", BalthazarFormFieldPasswordType.class);
        target.btnForgottenPassword = Utils.findRequiredViewAsType(source, R.id.btn_forgotten_password, "field 'btnForgottenPassword'", TextView.class);
    }

    @Override
    public void unbind() {
        SigninFragment target = this.target;
        // Guards against a second unbind, since target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emailFormFieldView = null;
        target.passwordFormFieldView = null;
        target.btnForgottenPassword = null;
    }
}
