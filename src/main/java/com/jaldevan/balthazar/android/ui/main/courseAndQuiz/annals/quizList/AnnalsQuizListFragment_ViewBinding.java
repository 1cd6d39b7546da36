/*
 * ButterKnife binding for AnnalsQuizListFragment. It sets recyclerView and progressBar from the
 * list layout by id and clears both on unbind. It resolves ids through
 * com.jaldevan.fonctionpublique.R, as the fragment does.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.annals.quizList;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.fonctionpublique.R;

public class AnnalsQuizListFragment_ViewBinding implements Unbinder {
  private AnnalsQuizListFragment target;

  @UiThread
  public AnnalsQuizListFragment_ViewBinding(AnnalsQuizListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list_recyclerview, "field 'recyclerView'", RecyclerView.class);
    // findRequiredView with no type check is enough because progressBar is declared as a plain
    // View.
    target.progressBar = Utils.findRequiredView(source, R.id.list_progressbar, "field 'progressBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AnnalsQuizListFragment target = this.target;
    // A second unbind throws once the target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
  }
}
