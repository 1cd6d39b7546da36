/*
 * Connects SingleCourseFragment's annotated fields and click handlers to views under the root
 * view, and clears them on unbind. The constructor fills each field and wraps the speech and quiz
 * buttons in debouncing click listeners that call the fragment's handlers. It keeps those two
 * views so unbind can remove the listeners.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.views.CustomerBannerView;
import com.jaldevan.balthazar.android.ui.core.views.FloatingTextButton;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView;

public class SingleCourseFragment_ViewBinding implements Unbinder {
  private SingleCourseFragment target;

  private View viewBtnQuiz;

  private View viewTtsButton;

  @UiThread
  public SingleCourseFragment_ViewBinding(final SingleCourseFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is missing or the view has another type; the description
    // string names the field in that error.
    target.contentWebView = Utils.findRequiredViewAsType(source, R.id.single_course_content_webview, "field 'contentWebView'", BalthazarWebView.class);
    view = Utils.findRequiredView(source, R.id.tts_button, "field 'ttsButton' and method 'onTextToSpeechButtonClicked'");
    target.ttsButton = Utils.castView(view, R.id.tts_button, "field 'ttsButton'", FloatingActionButton.class);
    viewTtsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTextToSpeechButtonClicked();
      }
    });
    target.ttsProgressBar = Utils.findRequiredViewAsType(source, R.id.tts_progressbar, "field 'ttsProgressBar'", ProgressBar.class);
    // Optional lookup, so the banner stays null when the layout lacks it.
    target.customerBannerView = Utils.findOptionalViewAsType(source, R.id.customer_banner_view, "field 'customerBannerView'", CustomerBannerView.class);
    view = Utils.findRequiredView(source, R.id.btn_quiz, "field 'btnQuiz' and method 'onQuizButtonClicked'");
    target.btnQuiz = Utils.castView(view, R.id.btn_quiz, "field 'btnQuiz'", FloatingTextButton.class);
    viewBtnQuiz = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQuizButtonClicked();
      }
    });
    // Plain findViewById gives null when the layout lacks these views, which matches the
    // fragment's null checks.
    target.borderBristol = source.findViewById(R.id.border);
    target.loaderView = source.findViewById(R.id.loader_view);
    Context context = source.getContext();
    Resources res = context.getResources();
    // The dimension is converted to whole pixels.
    target.floatingButtonPadding = res.getDimensionPixelSize(R.dimen.floating_button_padding);
  }

  @Override
  public void unbind() {
    SingleCourseFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentWebView = null;
    target.ttsButton = null;
    target.ttsProgressBar = null;
    target.customerBannerView = null;
    target.btnQuiz = null;
    target.borderBristol = null;
    target.loaderView = null;

    // Removes the listeners from the kept views so they no longer call into the fragment.
    viewTtsButton.setOnClickListener(null);
    viewTtsButton = null;
    viewBtnQuiz.setOnClickListener(null);
    viewBtnQuiz = null;
  }
}
