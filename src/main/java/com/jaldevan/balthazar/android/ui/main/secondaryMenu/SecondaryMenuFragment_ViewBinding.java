/*
 * Binds the secondary menu fragment's category RecyclerView and releases it again. The constructor
 * throws if secondary_menu_category_list_recyclerview is missing or is not a RecyclerView. unbind
 * nulls the field and throws if called a second time.
 */
package com.jaldevan.balthazar.android.ui.main.secondaryMenu;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

/**
 * Binds the secondary menu's category list.
 */
public class SecondaryMenuFragment_ViewBinding implements Unbinder {
  private SecondaryMenuFragment target;

  @UiThread
  public SecondaryMenuFragment_ViewBinding(SecondaryMenuFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.secondary_menu_category_list_recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SecondaryMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Cleared so that the fragment holds no reference to the destroyed view hierarchy.
    target.recyclerView = null;
  }
}
