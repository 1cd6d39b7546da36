/*
 * Connects the correction list fragment to its layout by finding the required recycler view in the
 * root view and assigning it to the fragment. unbind clears that field and throws if it has
 * already been called.
 */
package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionList;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class TrainingAnnalsCorrectionListFragment_ViewBinding implements Unbinder {
  private TrainingAnnalsCorrectionListFragment target;

  public TrainingAnnalsCorrectionListFragment_ViewBinding(
      TrainingAnnalsCorrectionListFragment target, View source) {
    this.target = target;

    // Fails with the quoted field description if the layout has no such view or the view is not a
    // RecyclerView.
    target.correctionListRecyclerView = Utils.findRequiredViewAsType(source, R.id.training_annals_correction_recyclerview, "field 'correctionListRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TrainingAnnalsCorrectionListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.correctionListRecyclerView = null;
  }
}
