/*
 * Connects the sub-field dialog fragment to its inflated layout. The title, options list and
 * validate button are looked up by id and must be present. Clicks on the validate view and the
 * close view are routed to the fragment's handlers through DebouncingOnClickListener, which guards
 * against rapid repeated taps. Both clicked views are held by this binding so unbind can detach
 * their listeners.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields.subfield;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class BalthazarFormSubFieldDialogFragment_ViewBinding implements Unbinder {
  private BalthazarFormSubFieldDialogFragment target;

  private View view7f0a0205;

  private View view7f0a0085;

  public BalthazarFormSubFieldDialogFragment_ViewBinding(
      final BalthazarFormSubFieldDialogFragment target, View source) {
    this.target = target;

    View view;
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.form_subfield_title_textview, "field 'titleTextView'", TextView.class);
    target.optionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.form_subfield_options_recyclerview, "field 'optionsRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.form_subfield_validate_button, "field 'validateButton' and method 'onValidateButtonClicked'");
    target.validateButton = view;
    view7f0a0205 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValidateButtonClicked();
      }
    });
    // The close view has no field on the fragment; it is kept only in view7f0a0085 so that unbind
    // can reach it.
    view = Utils.findRequiredView(source, com.jaldevan.fonctionpublique.R.id.btn_close, "method 'onCloseButtonClicked'");
    view7f0a0085 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BalthazarFormSubFieldDialogFragment target = this.target;
    // Calling unbind twice throws here instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.optionsRecyclerView = null;
    target.validateButton = null;

    // Removing the listeners means the views no longer call back into the fragment after the
    // bindings are cleared.
    view7f0a0205.setOnClickListener(null);
    view7f0a0205 = null;
    view7f0a0085.setOnClickListener(null);
    view7f0a0085 = null;
  }
}
