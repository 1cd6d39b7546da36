/*
 * Fills MainActivity's bound view fields (app bar, toolbar title, tab layout, bottom bar, avatar)
 * from its view hierarchy and sets them back to null on unbind, following ButterKnife's binding
 * pattern.
 */
package com.jaldevan.balthazar.android.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.views.bottombar.BottomBar;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // Searches from the window's decor view, so binding must happen after the layout is set.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when a view is missing or has another type; the quoted field
    // name appears in that error message.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.screenToolbarTextView = Utils.findRequiredViewAsType(source, R.id.mainscreen_toolbar_title_textview, "field 'screenToolbarTextView'", TextView.class);
    target.screenTabLayout = Utils.findRequiredViewAsType(source, R.id.mainscreen_tablayout, "field 'screenTabLayout'", TabLayout.class);
    target.screenBottomBar = Utils.findRequiredViewAsType(source, R.id.mainscreen_bottombar, "field 'screenBottomBar'", BottomBar.class);
    target.imgAvatar = Utils.findRequiredViewAsType(source, com.jaldevan.fonctionpublique.R.id.icon_user, "field 'imgAvatar'", ImageView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.screenToolbarTextView = null;
    target.screenTabLayout = null;
    target.screenBottomBar = null;
    target.imgAvatar = null;
  }
}
