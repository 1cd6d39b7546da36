/*
 * Connects WelcomeSimpleFragment to its inflated layout. It looks up the sign-up and sign-in
 * buttons, stores the sign-up button in the fragment's btnSignup, and wires both buttons' clicks
 * to the fragment's handlers. The fragment obtains it from ButterKnife.bind and calls unbind in
 * onDestroyView, which clears the field and both listeners.
 */
package com.jaldevan.balthazar.android.ui.login.welcome;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class WelcomeSimpleFragment_ViewBinding implements Unbinder {
  private WelcomeSimpleFragment target;

  /**
   * Held only so that unbind can remove this button's click listener.
   */
  private View view2131363107;

  private View view2131363106;

  @UiThread
  public WelcomeSimpleFragment_ViewBinding(final WelcomeSimpleFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the layout lacks this view, with the description naming the field
    // and method that needed it.
    view = Utils.findRequiredView(source, R.id.welcome_sign_up_button, "field 'btnSignup' and method 'onSignUpButtonClicked'");
    target.btnSignup = Utils.castView(view, R.id.welcome_sign_up_button, "field 'btnSignup'", TextView.class);
    view2131363107 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap does not start
    // two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUpButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.welcome_sign_in_button, "method 'onSignInButtonClicked'");
    view2131363106 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignInButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeSimpleFragment target = this.target;
    // A second unbind on the same binding throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSignup = null;

    view2131363107.setOnClickListener(null);
    view2131363107 = null;
    view2131363106.setOnClickListener(null);
    view2131363106 = null;
  }
}
