/*
 * Binds QuizScoreView's fields to its inflated children and resolves its three colors once, at
 * bind time. Both value labels are required, and the lookup fails if either one is missing. The
 * divider is looked up without that check and stays null in layouts that lack it. unbind clears
 * the three view fields and may be called only once.
 */
package com.jaldevan.balthazar.android.ui.core.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class QuizScoreView_ViewBinding implements Unbinder {
  private QuizScoreView target;

  public QuizScoreView_ViewBinding(QuizScoreView target) {
    // The view is its own source hierarchy, since it inflates its layout into itself.
    this(target, target);
  }

  public QuizScoreView_ViewBinding(QuizScoreView target, View source) {
    this.target = target;

    target.txtValue1 = Utils.findRequiredViewAsType(source, R.id.txt_value1, "field 'txtValue1'", TextView.class);
    target.txtValue2 = Utils.findRequiredViewAsType(source, R.id.txt_value2, "field 'txtValue2'", TextView.class);
    target.divider = source.findViewById(com.jaldevan.fonctionpublique.R.id.divider);
    Context context = source.getContext();
    target.colorGood = ContextCompat.getColor(context, R.color.colorProgressCorrect);
    target.colorBad = ContextCompat.getColor(context, R.color.colorProgressIncorrect);
    target.colorAverage = ContextCompat.getColor(context, R.color.greyish_5);
  }

  @Override
  public void unbind() {
    QuizScoreView target = this.target;
    // A second unbind throws, because the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtValue1 = null;
    target.txtValue2 = null;
    target.divider = null;
  }
}
