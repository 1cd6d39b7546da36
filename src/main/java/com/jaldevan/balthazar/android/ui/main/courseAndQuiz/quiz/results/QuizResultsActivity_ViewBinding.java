/*
 * Binds the results activity's views with ButterKnife and wires its retry and share buttons. The
 * constructor looks up every required view, assigns it to the activity's fields and attaches
 * debouncing click listeners. unbind later clears those fields and listeners, so it must run
 * exactly once, after binding.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.ui.core.views.QuizScoreView;
import com.jaldevan.balthazar.android.ui.core.views.SnapchatStickerScoreView;
import com.jaldevan.fonctionpublique.R;

/**
 * Binds the quiz results screen's views and its retry and share click handlers.
 */
public class QuizResultsActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null afterwards marks the binding as cleared.
   */
  private QuizResultsActivity target;

  /**
   * Clickable views are kept here so unbind can detach their listeners.
   */
  private View btnResetButtonView;

  private View btnShareView;

  @UiThread
  public QuizResultsActivity_ViewBinding(QuizResultsActivity target) {
    // Binds against the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuizResultsActivity_ViewBinding(final QuizResultsActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the view is absent or has the wrong type, and the quoted
    // description names the field in that error.
    target.screenToolbarTextView = Utils.findRequiredViewAsType(source, R.id.quiz_results_toolbar_title_textview, "field 'screenToolbarTextView'", TextView.class);
    target.resultMentionTextView = Utils.findRequiredViewAsType(source, R.id.quiz_results_mention, "field 'resultMentionTextView'", TextView.class);
    target.scoreView = Utils.findRequiredViewAsType(source, R.id.score_view, "field 'scoreView'", QuizScoreView.class);
    target.txtDuration = Utils.findRequiredViewAsType(source, R.id.txt_duration, "field 'txtDuration'", TextView.class);
    target.btnMoreLibraryBook = Utils.findRequiredViewAsType(source, R.id.btn_open_book_actu, "field 'btnMoreLibraryBook'", ViewGroup.class);
    target.btnSnapchat = Utils.findRequiredView(source, R.id.btn_snapchat_kit, "field 'btnSnapchat'");
    target.snapchatStickerView = Utils.findRequiredViewAsType(source, R.id.snapchat_view, "field 'snapchatStickerView'", SnapchatStickerScoreView.class);
    target.btnShareWebLink = Utils.findRequiredViewAsType(source, R.id.btn_share_special, "field 'btnShareWebLink'", TextView.class);
    target.groupMultiquiz = Utils.findRequiredViewAsType(source, R.id.group_multiquiz, "field 'groupMultiquiz'", ViewGroup.class);
    // The description names both the field and the click method, since this view serves both.
    view = Utils.findRequiredView(source, R.id.quiz_results_retry_button_textview, "field 'btnResetButton' and method 'onRetryButtonClicked'");
    target.btnResetButton = Utils.castView(view, R.id.quiz_results_retry_button_textview, "field 'btnResetButton'", TextView.class);
    btnResetButtonView = view;
    // The debouncing listener ignores rapid repeat clicks, so retry is not triggered twice by a
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryButtonClicked();
      }
    });
    target.btnRelatedCourse = Utils.findRequiredViewAsType(source, R.id.btn_related_course, "field 'btnRelatedCourse'", TextView.class);
    // The share button is only clicked, never stored on the activity, so it exists here only as
    // btnShareView.
    view = Utils.findRequiredView(source, R.id.btn_share, "method 'onShareButtonClicked'");
    btnShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QuizResultsActivity target = this.target;
    // A second unbind fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.screenToolbarTextView = null;
    target.resultMentionTextView = null;
    target.scoreView = null;
    target.txtDuration = null;
    target.btnMoreLibraryBook = null;
    target.btnSnapchat = null;
    target.snapchatStickerView = null;
    target.btnShareWebLink = null;
    target.groupMultiquiz = null;
    target.btnResetButton = null;
    target.btnRelatedCourse = null;

    // Removing the listeners matters because each anonymous listener holds the activity.
    btnResetButtonView.setOnClickListener(null);
    btnResetButtonView = null;
    btnShareView.setOnClickListener(null);
    btnShareView = null;
  }
}
