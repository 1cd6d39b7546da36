/*
 * Connects TrainingExamWordingFragment to its inflated layout. The constructor finds each bound
 * view by id, writes it into the fragment's fields and wires the start button's click to
 * onStartButtonClicked. unbind undoes both by clearing the fields and detaching the listener, and
 * it may be called only once per binding.
 */
package com.jaldevan.balthazar.android.ui.main.training.examWording;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView;

public class TrainingExamWordingFragment_ViewBinding implements Unbinder {
  private TrainingExamWordingFragment target;

  /**
   * Kept so that unbind can remove the click listener after the fragment's startButton field has
   * been cleared.
   */
  private View startButtonView;

  @UiThread
  public TrainingExamWordingFragment_ViewBinding(final TrainingExamWordingFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing, and the AsType variants also check the view's
    // class.
    target.wordingWebView = Utils.findRequiredViewAsType(source, R.id.training_exam_wording_webview, "field 'wordingWebView'", BalthazarWebView.class);
    target.durationAndCoefficientContainer = Utils.findRequiredView(source, R.id.training_exam_wording_annals_info_container, "field 'durationAndCoefficientContainer'");
    target.durationContainer = Utils.findRequiredView(source, R.id.training_exam_wording_duration_container, "field 'durationContainer'");
    target.durationTextView = Utils.findRequiredViewAsType(source, R.id.training_exam_wording_duration_value_textview, "field 'durationTextView'", TextView.class);
    target.coefficientContainer = Utils.findRequiredView(source, R.id.training_exam_wording_coefficient_container, "field 'coefficientContainer'");
    target.coefficientTextView = Utils.findRequiredViewAsType(source, R.id.training_exam_wording_coefficient_value_textview, "field 'coefficientTextView'", TextView.class);
    View view;
    // The start button is looked up once as a plain View and then cast for the field, so one view
    // serves both the field and the click listener.
    view = Utils.findRequiredView(source, R.id.training_exam_wording_start_button, "field 'startButton' and method 'onStartButtonClicked'");
    target.startButton = Utils.castView(view, R.id.training_exam_wording_start_button, "field 'startButton'", TextView.class);
    startButtonView = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, so a fast double
    // tap reaches onStartButtonClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStartButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TrainingExamWordingFragment target = this.target;
    // target is set to null first, so a repeated unbind throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wordingWebView = null;
    target.durationAndCoefficientContainer = null;
    target.durationContainer = null;
    target.durationTextView = null;
    target.coefficientContainer = null;
    target.coefficientTextView = null;
    target.startButton = null;

    // Detaching the listener removes its reference to the fragment.
    startButtonView.setOnClickListener(null);
    startButtonView = null;
  }
}
