/*
 * Finds the label and value text views inside a UserProfileFieldView and stores them in its
 * fields; unbind nulls both fields and the stored target.
 */
package com.jaldevan.balthazar.android.ui.profile;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class UserProfileFieldView_ViewBinding implements Unbinder {
  private UserProfileFieldView target;

  @UiThread
  public UserProfileFieldView_ViewBinding(UserProfileFieldView target) {
    // The view itself is the search root, because its children were inflated directly into it.
    this(target, target);
  }

  @UiThread
  public UserProfileFieldView_ViewBinding(UserProfileFieldView target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view is not a TextView.
    target.labelTextView = Utils.findRequiredViewAsType(source, R.id.user_profile_field_label_textview, "field 'labelTextView'", TextView.class);
    target.valueTextView = Utils.findRequiredViewAsType(source, R.id.user_profile_field_value_textview, "field 'valueTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserProfileFieldView target = this.target;
    // Unbinding twice throws, because the first call clears the stored target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelTextView = null;
    target.valueTextView = null;
  }
}
