/*
 * Binds the synchronization error fragment's errorView field and routes clicks on the logout text
 * view to onLogoutButtonClicked through a debouncing listener. unbind clears the field and removes
 * the listener.
 */
package com.jaldevan.balthazar.android.ui.main.synchronizationError;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;

public class SynchronizationErrorMainFragment_ViewBinding implements Unbinder {
  private SynchronizationErrorMainFragment target;

  /**
   * Kept so unbind can remove the click listener set on it.
   */
  private View view7f0a02e6;

  public SynchronizationErrorMainFragment_ViewBinding(
      final SynchronizationErrorMainFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id or if that view is not an ErrorView.
    target.errorView = Utils.findRequiredViewAsType(source, R.id.main_synchronization_errorview,
        "field 'errorView'", ErrorView.class);
    view = Utils.findRequiredView(source, R.id.main_synchronization_logout_textview, "method 'onLogoutButtonClicked'");
    view7f0a02e6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SynchronizationErrorMainFragment target = this.target;
    // Unbinding twice throws, since the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorView = null;

    view7f0a02e6.setOnClickListener(null);
    view7f0a02e6 = null;
  }
}
