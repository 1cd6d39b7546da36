/*
 * Uses ButterKnife to attach the tablet course list's RecyclerView to its fragment. unbind clears
 * it once and throws if called again.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.list;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.fonctionpublique.R;

/**
 * Binds the tablet course list.
 */
public class TabletCoursePostListFragment_ViewBinding implements Unbinder {
  private TabletCoursePostListFragment target;

  @UiThread
  public TabletCoursePostListFragment_ViewBinding(TabletCoursePostListFragment target, View source) {
    this.target = target;

    // Throws at bind time when the layout has no list_recyclerview or it is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list_recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TabletCoursePostListFragment target = this.target;
    // Guards against a second unbind, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
