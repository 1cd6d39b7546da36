/*
 * Connects PlanningFragment's annotated fields and click handlers to views found in the inflated
 * layout, and undoes all of it in unbind. The constructor fills the fields and installs the
 * listeners, and unbind clears both; unbind may run only once.
 */
package com.jaldevan.balthazar.android.ui.main.selection.challenge.planning;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaldevan.fonctionpublique.R;

public class PlanningFragment_ViewBinding implements Unbinder {
  private PlanningFragment target;

  private View txtTimeView;
  private View btnValidateView;

  public PlanningFragment_ViewBinding(final PlanningFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing or the view has the wrong type, so a layout
    // change fails at bind time rather than later.
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    view = Utils.findRequiredView(source, com.jaldevan.balthazar.android.R.id.txt_time, "field 'txtTime' and method 'onClickTime'");
    target.txtTime = Utils.castView(view, com.jaldevan.balthazar.android.R.id.txt_time, "field 'txtTime'", TextView.class);
    txtTimeView = view;
    // Debounced so a fast double tap calls onClickTime only once, which keeps the time picker from
    // opening twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTime();
      }
    });
    target.groupDaysMondayToThurday = Utils.findRequiredViewAsType(source, com.jaldevan.balthazar.android.R.id.group_days_row_1, "field 'groupDaysMondayToThurday'", ViewGroup.class);
    target.getGroupDaysFridayToSunday = Utils.findRequiredViewAsType(source, com.jaldevan.balthazar.android.R.id.group_days_row_2, "field 'getGroupDaysFridayToSunday'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_validate, "method 'onButtonValidate'");
    btnValidateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonValidate();
      }
    });
  }

  @Override
  public void unbind() {
    PlanningFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second call hits the check above and throws.
    this.target = null;

    target.txtTitle = null;
    target.txtTime = null;
    target.groupDaysMondayToThurday = null;
    target.getGroupDaysFridayToSunday = null;

    // Removing the listeners drops the references they hold to the fragment once its view is gone.
    txtTimeView.setOnClickListener(null);
    txtTimeView = null;
    btnValidateView.setOnClickListener(null);
    btnValidateView = null;
  }
}
