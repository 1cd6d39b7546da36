/*
 * ButterKnife binding for AnnalsQuizListViewHolder. It fills the title, status and favorite views
 * from the row view. It also reads two colors and a padding size from the row's context and
 * resources. unbind clears only the three view fields, so the int values stay. scoreView is not
 * handled here, because the holder finds it itself.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.annals.quizList;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class AnnalsQuizListViewHolder_ViewBinding implements Unbinder {
  private AnnalsQuizListViewHolder target;

  @UiThread
  public AnnalsQuizListViewHolder_ViewBinding(AnnalsQuizListViewHolder target, View source) {
    this.target = target;

    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.item_course_chapter_label_textview, "field 'txtTitle'", TextView.class);
    target.txtStatus = Utils.findRequiredViewAsType(source, R.id.item_course_chapter_progression_textview, "field 'txtStatus'", TextView.class);
    target.btnFavorite = Utils.findRequiredViewAsType(source, R.id.item_course_chapter_fav_button, "field 'btnFavorite'", ImageView.class);
    // Colors and the dimension come from the row view's own context, so they follow its theme and
    // configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.colorStatusInProgress = ContextCompat.getColor(context, R.color.colorChapterChecked);
    target.colorStatusFinished = ContextCompat.getColor(context, R.color.colorChapterQuizStatus);
    // getDimensionPixelSize returns whole pixels, the unit that setPadding in update expects.
    target.paddingTitle = res.getDimensionPixelSize(R.dimen.spacing_small);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnnalsQuizListViewHolder target = this.target;
    // A second unbind throws once the target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitle = null;
    target.txtStatus = null;
    target.btnFavorite = null;
  }
}
