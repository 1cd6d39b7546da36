/*
 * Uses ButterKnife to bind the question page's views into QuestionFragment fields. It also wires
 * six click handlers and reads one dimension. Binding must run on the UI thread against the
 * inflated page, and every lookup throws at once if an id is missing or has the wrong type. unbind
 * reverses everything exactly once: it nulls each bound field, then removes the six listeners
 * using the saved view references.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.views.AudioMediaPlayerView;
import com.jaldevan.balthazar.android.ui.core.views.CustomerBannerView;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView;
import com.wajahatkarim3.easyflipview.EasyFlipView;

/**
 * Binds the question page's views, its click handlers and its bottom padding dimension.
 */
public class QuestionFragment_ViewBinding implements Unbinder {
  private QuestionFragment target;

  /**
   * These six views are kept only so unbind can remove their click listeners after the fragment's
   * own fields are cleared.
   */
  private View btnExplicationView;

  private View wordingExerciseButtonView;

  private View btnNextView;

  private View btnPauseExamView;

  private View validateQuestionButtonView;

  private View iconSoundView;

  @UiThread
  public QuestionFragment_ViewBinding(final QuestionFragment target, View source) {
    this.target = target;

    // Reused for each view that gets both a field and a click handler.
    View view;
    target.cardFlipGroup = Utils.findRequiredViewAsType(source, R.id.card, "field 'cardFlipGroup'", EasyFlipView.class);
    target.groupBottom = Utils.findRequiredViewAsType(source, R.id.group_bottom, "field 'groupBottom'", ViewGroup.class);
    target.bottomOverlay = Utils.findRequiredView(source, R.id.bottom_overlay, "field 'bottomOverlay'");
    target.debugRightAnwsers = Utils.findRequiredViewAsType(source, R.id.debug_right_answers, "field 'debugRightAnwsers'", TextView.class);
    target.audioMediaPlayerView = Utils.findRequiredViewAsType(source, R.id.group_audio, "field 'audioMediaPlayerView'", AudioMediaPlayerView.class);
    // The error text names both the field and the method, so a missing view reports which handler
    // could not be attached.
    view = Utils.findRequiredView(source, R.id.icon_sound, "field 'iconSound' and method 'onToggleSound'");
    target.iconSound = Utils.castView(view, R.id.icon_sound, "field 'iconSound'", ImageView.class);
    iconSoundView = view;
    // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks, so one tap calls
    // onToggleSound once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToggleSound();
      }
    });
    // The wording, choices and explanation each have their own web view.
    target.questionWordingWebView = Utils.findRequiredViewAsType(source, R.id.question_wording_webview, "field 'questionWordingWebView'", BalthazarWebView.class);
    target.questionChoicesWebView = Utils.findRequiredViewAsType(source, R.id.question_choices_mathjaxwebview, "field 'questionChoicesWebView'", BalthazarWebView.class);
    target.questionExplanationWebivew = Utils.findRequiredViewAsType(source, R.id.question_explanation, "field 'questionExplanationWebivew'", BalthazarWebView.class);
    view = Utils.findRequiredView(source, R.id.question_wording_exercise_button_textview, "field 'wordingExerciseButton' and method 'onShowQuizWordingButtonClicked'");
    target.wordingExerciseButton = Utils.castView(view, R.id.question_wording_exercise_button_textview, "field 'wordingExerciseButton'", TextView.class);
    wordingExerciseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowQuizWordingButtonClicked();
      }
    });
    target.imageViewAd = Utils.findRequiredViewAsType(source, R.id.item_list_ad_imageview, "field 'imageViewAd'", ImageView.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scroll_content, "field 'scrollContent'", ViewGroup.class);
    // A tap on the validate button calls onValidateButtonClicked on the fragment.
    view = Utils.findRequiredView(source, R.id.quiz_validate_current_question_textview, "field 'validateQuestionButton' and method 'onValidateButtonClicked'");
    target.validateQuestionButton = Utils.castView(view, R.id.quiz_validate_current_question_textview, "field 'validateQuestionButton'", TextView.class);
    validateQuestionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValidateButtonClicked();
      }
    });
    target.examDurationTextView = Utils.findRequiredViewAsType(source, R.id.quiz_toolbar_duration_textview, "field 'examDurationTextView'", TextView.class);
    target.txtExerciceIndex = Utils.findRequiredViewAsType(source, R.id.txt_exercice_index, "field 'txtExerciceIndex'", TextView.class);
    // The explanation button calls onButtonExplicationClicked.
    view = Utils.findRequiredView(source, R.id.btn_explanation, "field 'btnExplication' and method 'onButtonExplicationClicked'");
    target.btnExplication = Utils.castView(view, R.id.btn_explanation, "field 'btnExplication'", TextView.class);
    btnExplicationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonExplicationClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_next, "field 'btnNext' and method 'onNextButtonClicked'");
    // btnNext is stored as a plain View, so no cast is needed.
    target.btnNext = view;
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextButtonClicked();
      }
    });
    // btnEndExam gets no click handler here, so any listener for it must be set elsewhere.
    target.btnEndExam = Utils.findRequiredView(source, R.id.btn_stop_exam, "field 'btnEndExam'");
    // The pause button calls onPauseExamClicked.
    view = Utils.findRequiredView(source, R.id.btn_pause, "field 'btnPauseExam' and method 'onPauseExamClicked'");
    target.btnPauseExam = view;
    btnPauseExamView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPauseExamClicked();
      }
    });
    // btnCourse is bound without a handler, like btnEndExam.
    target.btnCourse = Utils.findRequiredView(source, R.id.btn_related_course, "field 'btnCourse'");
    target.customerBannerView = Utils.findRequiredViewAsType(source, R.id.customer_banner_view, "field 'customerBannerView'", CustomerBannerView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.loaderView = Utils.findRequiredView(source, R.id.loader_view, "field 'loaderView'");

    Context context = source.getContext();
    Resources res = context.getResources();
    // The bottom padding is read once in pixels for the current density and kept as an int on the
    // fragment.
    target.questionGroupBottomPaddingBottom = res.getDimensionPixelSize(R.dimen.question_group_bottom_padding_bottom);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuestionFragment target = this.target;
    // A second unbind throws, so the fragment must call it only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled so the fragment does not keep its old views after they are torn down.
    target.cardFlipGroup = null;
    target.groupBottom = null;
    target.bottomOverlay = null;
    target.debugRightAnwsers = null;
    target.audioMediaPlayerView = null;
    target.iconSound = null;
    target.questionWordingWebView = null;
    target.questionChoicesWebView = null;
    target.questionExplanationWebivew = null;
    target.wordingExerciseButton = null;
    target.imageViewAd = null;
    target.scrollContent = null;
    target.validateQuestionButton = null;
    target.examDurationTextView = null;
    target.txtExerciceIndex = null;
    target.btnExplication = null;
    target.btnNext = null;
    target.btnEndExam = null;
    target.btnPauseExam = null;
    target.btnCourse = null;
    target.customerBannerView = null;
    target.scrollView = null;
    target.loaderView = null;

    // The saved views are used here because the fragment's fields were already nulled above.
    btnExplicationView.setOnClickListener(null);
    btnExplicationView = null;
    wordingExerciseButtonView.setOnClickListener(null);
    wordingExerciseButtonView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    btnPauseExamView.setOnClickListener(null);
    btnPauseExamView = null;
    validateQuestionButtonView.setOnClickListener(null);
    validateQuestionButtonView = null;
    iconSoundView.setOnClickListener(null);
    iconSoundView = null;
  }
}
