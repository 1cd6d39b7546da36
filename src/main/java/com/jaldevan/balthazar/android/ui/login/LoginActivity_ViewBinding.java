/*
 * Connects LoginActivity's annotated fields to views found under a root view, and routes validate
 * button clicks to onValidateButtonClicked. unbind reverses both.
 */
package com.jaldevan.balthazar.android.ui.login;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View view7f0a02e1;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // The window's decor view is the root, so any view in the activity's content can be found.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // If the id is missing, this fails with an error that includes the description string.
    view = Utils.findRequiredView(source, R.id.login_validate_button, "field 'validateButton' and method 'onValidateButtonClicked'");
    target.validateButton = Utils.castView(view, R.id.login_validate_button, "field 'validateButton'", TextView.class);
    // Kept so unbind can remove the click listener later.
    view7f0a02e1 = view;
    // Repeat clicks that arrive before the listener re-enables itself are dropped, so a fast
    // double tap triggers validation once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValidateButtonClicked();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.login_toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitleTextView = Utils.findRequiredViewAsType(source, com.jaldevan.fonctionpublique.R.id.activity_toolbar_title, "field 'toolbarTitleTextView'", TextView.class);
    target.appBar = Utils.findRequiredView(source, R.id.login_appbar, "field 'appBar'");
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.validateButton = null;
    target.toolbar = null;
    target.toolbarTitleTextView = null;
    target.appBar = null;

    // Removing the listener stops the view from holding the anonymous listener, which references
    // the activity.
    view7f0a02e1.setOnClickListener(null);
    view7f0a02e1 = null;
  }
}
