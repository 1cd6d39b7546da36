/*
 * Binds and unbinds the label, value and colour-block children of a ScoreView by id, in the same
 * way as the ScoreResultView binding, and throws on a second unbind.
 */
package com.jaldevan.balthazar.android.ui.core.views.results;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class ScoreView_ViewBinding implements Unbinder {
  private ScoreView target;

  public ScoreView_ViewBinding(ScoreView target) {
    this(target, target);
  }

  public ScoreView_ViewBinding(ScoreView target, View source) {
    this.target = target;

    target.labelTextView = Utils.findRequiredViewAsType(source, R.id.view_score_label_textview, "field 'labelTextView'", TextView.class);
    target.valueTextView = Utils.findRequiredViewAsType(source, R.id.view_score_value_textview, "field 'valueTextView'", TextView.class);
    // The colour block is looked up as a plain View, so a view of any type with this id is
    // accepted, while the two text views must be TextViews.
    target.colorBlockView = Utils.findRequiredView(source, R.id.view_score_color_block_view, "field 'colorBlockView'");
  }

  @Override
  public void unbind() {
    ScoreView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelTextView = null;
    target.valueTextView = null;
    target.colorBlockView = null;
  }
}
