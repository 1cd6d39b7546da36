/*
 * Connects a PostTitleViewHolder to its inflated row layout, and later disconnects it. The
 * constructor looks up the chapter and title text views, failing if either is missing, and
 * resolves three colors from the row's context. unbind may run only once: it clears the target
 * reference first and throws on a second call.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class TabletCoursePostListAdapter$PostTitleViewHolder_ViewBinding implements Unbinder {
  private TabletCoursePostListAdapter.PostTitleViewHolder target;

  @UiThread
  public TabletCoursePostListAdapter$PostTitleViewHolder_ViewBinding(
      TabletCoursePostListAdapter.PostTitleViewHolder target, View source) {
    this.target = target;

    target.txtChapter = Utils.findRequiredViewAsType(source, R.id.txt_chapter, "field 'txtChapter'", TextView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, com.jaldevan.fonctionpublique.R.id.txt_title, "field 'txtTitle'", TextView.class);
    Context context = source.getContext();
    target.colorTextUnselected = ContextCompat.getColor(context, R.color.colorGrey);
    // The holder constructor runs after this binding and replaces this chapter color with the
    // theme's main color.
    target.colorTextChapterUnselected = ContextCompat.getColor(context, R.color.colorOrangeDark);
    target.colorSelected = ContextCompat.getColor(context, R.color.colorWhite);
  }

  @Override
  @CallSuper
  public void unbind() {
    TabletCoursePostListAdapter.PostTitleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtChapter = null;
    target.txtTitle = null;
  }
}
