/*
 * ButterKnife binding for TabletCourseAndQuizFragment. It sets errorView from the view with id
 * course_discipline_list_errorview and, on unbind, clears it and its own target reference.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;

public class TabletCourseAndQuizFragment_ViewBinding implements Unbinder {
  private TabletCourseAndQuizFragment target;

  @UiThread
  public TabletCourseAndQuizFragment_ViewBinding(TabletCourseAndQuizFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the view is missing or is not an ErrorView.
    target.errorView = Utils.findRequiredViewAsType(source, R.id.course_discipline_list_errorview, "field 'errorView'", ErrorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TabletCourseAndQuizFragment target = this.target;
    // Nulling the target makes any second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorView = null;
  }
}
