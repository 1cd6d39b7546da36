/*
 * Fills the child-view fields of a ScoreResultView by looking up each id under a source view, and
 * clears them again in unbind. Each lookup requires its id to be present with the expected type,
 * and the quoted field name labels the error when it is not. Once unbind has run, the binding
 * holds no target, so a second unbind throws.
 */
package com.jaldevan.balthazar.android.ui.core.views.results;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class ScoreResultView_ViewBinding implements Unbinder {
  private ScoreResultView target;

  public ScoreResultView_ViewBinding(ScoreResultView target) {
    // The target also serves as the root view that the ids are searched under.
    this(target, target);
  }

  public ScoreResultView_ViewBinding(ScoreResultView target, View source) {
    this.target = target;

    target.correctScoreView = Utils.findRequiredViewAsType(source, R.id.view_score_correct_score_view, "field 'correctScoreView'", ScoreView.class);
    target.incorrectScoreView = Utils.findRequiredViewAsType(source, R.id.view_score_incorrect_score_view, "field 'incorrectScoreView'", ScoreView.class);
    target.remainingScoreView = Utils.findRequiredViewAsType(source, R.id.view_score_remaining_score_view, "field 'remainingScoreView'", ScoreView.class);
    target.extraScoreView = Utils.findRequiredViewAsType(source, R.id.view_score_other_score_view, "field 'extraScoreView'", ScoreView.class);
    target.correctScoreBarView = Utils.findRequiredViewAsType(source, R.id.view_score_correct_score_bar_view, "field 'correctScoreBarView'", ScoreBarView.class);
    target.incorrectScoreBarView = Utils.findRequiredViewAsType(source, R.id.view_score_incorrect_score_bar_view, "field 'incorrectScoreBarView'", ScoreBarView.class);
    target.remainingScoreBarView = Utils.findRequiredViewAsType(source, R.id.view_score_remaining_score_bar_view, "field 'remainingScoreBarView'", ScoreBarView.class);
  }

  @Override
  public void unbind() {
    ScoreResultView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any later refresh on the target would hit null child-view fields.
    target.correctScoreView = null;
    target.incorrectScoreView = null;
    target.remainingScoreView = null;
    target.extraScoreView = null;
    target.correctScoreBarView = null;
    target.incorrectScoreBarView = null;
    target.remainingScoreBarView = null;
  }
}
