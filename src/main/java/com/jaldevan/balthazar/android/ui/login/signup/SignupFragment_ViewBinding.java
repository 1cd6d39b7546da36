/*
 * Connects the three view fields of SignupFragment to views in its inflated layout and clears them
 * again on unbind. The constructor looks up each view by id in the given root and fails at once if
 * one is absent or of the wrong type. Unbind can run only once, because it nulls its own target
 * first and a second call throws.
 */
package com.jaldevan.balthazar.android.ui.login.signup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.forms.views.BalthazarFormView;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;

public class SignupFragment_ViewBinding implements Unbinder {
  private SignupFragment target;

  public SignupFragment_ViewBinding(SignupFragment target, View source) {
    this.target = target;

    target.formView = Utils.findRequiredViewAsType(source, R.id.signup_formview, "field 'formView'", BalthazarFormView.class);
    target.progressBar = Utils.findRequiredView(source, com.jaldevan.fonctionpublique.R.id.signup_progressbar, "field 'progressBar'");
    target.errorView = Utils.findRequiredViewAsType(source, com.jaldevan.fonctionpublique.R.id.signup_errorview, "field 'errorView'", ErrorView.class);
  }

  @Override
  public void unbind() {
    SignupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formView = null;
    target.progressBar = null;
    target.errorView = null;
  }
}
