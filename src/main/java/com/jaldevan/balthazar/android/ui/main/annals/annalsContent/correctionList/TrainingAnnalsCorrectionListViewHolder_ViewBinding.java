/*
 * Uses ButterKnife to attach the correction row's title TextView to its holder. unbind clears it
 * again, and this works only once per binding.
 */
package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionList;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

/**
 * Binds the correction row's title and clears it again on unbind.
 */
public class TrainingAnnalsCorrectionListViewHolder_ViewBinding implements Unbinder {
  private TrainingAnnalsCorrectionListViewHolder target;

  @UiThread
  public TrainingAnnalsCorrectionListViewHolder_ViewBinding(
      TrainingAnnalsCorrectionListViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the layout lacks this id or the view is not a TextView,
    // so a layout change fails at bind time.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.item_training_annals_correction_title_textview, "field 'titleTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrainingAnnalsCorrectionListViewHolder target = this.target;
    // A second unbind throws, because target is nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
  }
}
