/*
 * Binds LocalNotificationActivity's tab layout field from its view hierarchy and clears it again
 * on unbind, following ButterKnife's binding pattern.
 */
package com.jaldevan.balthazar.android.ui.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.jaldevan.balthazar.android.R;

public class LocalNotificationActivity_ViewBinding implements Unbinder {
  private LocalNotificationActivity target;

  public LocalNotificationActivity_ViewBinding(LocalNotificationActivity target) {
    // Uses the window's decor view as root, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public LocalNotificationActivity_ViewBinding(LocalNotificationActivity target, View source) {
    this.target = target;

    target.screenTabLayout = Utils.findRequiredViewAsType(source, R.id.notifscreen_tablayout, "field 'screenTabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    LocalNotificationActivity target = this.target;
    // The target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.screenTabLayout = null;
  }
}
