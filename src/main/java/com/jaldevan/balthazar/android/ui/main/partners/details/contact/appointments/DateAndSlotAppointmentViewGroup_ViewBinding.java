package com.jaldevan.balthazar.android.ui.main.partners.details.contact.appointments;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.forms.views.DatePickerView;

/**
 * Sets up the view group's four child views from its own inflated layout and clears them again on
 * unbind.
 */
public class DateAndSlotAppointmentViewGroup_ViewBinding implements Unbinder {
  private DateAndSlotAppointmentViewGroup target;

  /**
   * The view group is its own layout root, so it serves as both the target and the view to search.
   */
  public DateAndSlotAppointmentViewGroup_ViewBinding(DateAndSlotAppointmentViewGroup target) {
    this(target, target);
  }

  public DateAndSlotAppointmentViewGroup_ViewBinding(DateAndSlotAppointmentViewGroup target,
      View source) {
    this.target = target;

    // Each required lookup fails if the id is missing or has the wrong type. The ids come from two
    // different R classes.
    target.datePickerView = Utils.findRequiredViewAsType(source, R.id.view_date, "field 'datePickerView'", DatePickerView.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, com.jaldevan.fonctionpublique.R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.txtError = Utils.findRequiredViewAsType(source, com.jaldevan.fonctionpublique.R.id.txt_error, "field 'txtError'", TextView.class);
    target.btnRemove = Utils.findRequiredView(source, R.id.remove_button, "field 'btnRemove'");
  }

  @Override
  public void unbind() {
    DateAndSlotAppointmentViewGroup target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call throw instead of clearing the fields twice.
    this.target = null;

    target.datePickerView = null;
    target.radioGroup = null;
    target.txtError = null;
    target.btnRemove = null;
  }
}
