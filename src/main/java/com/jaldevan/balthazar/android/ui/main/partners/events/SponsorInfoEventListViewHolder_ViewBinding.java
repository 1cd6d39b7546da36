/*
 * Connects the view holder's txtTitle and txtDate fields to their views by ID at construction, and
 * clears those fields on unbind.
 */
package com.jaldevan.balthazar.android.ui.main.partners.events;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.fonctionpublique.R;

public class SponsorInfoEventListViewHolder_ViewBinding implements Unbinder {
  private SponsorInfoEventListViewHolder target;

  @UiThread
  public SponsorInfoEventListViewHolder_ViewBinding(SponsorInfoEventListViewHolder target,
      View source) {
    this.target = target;

    // Throws if either view is missing or is not a TextView, naming the field in the message.
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.txtDate = Utils.findRequiredViewAsType(source, com.jaldevan.balthazar.android.R.id.txt_date, "field 'txtDate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SponsorInfoEventListViewHolder target = this.target;
    // A second unbind throws, because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitle = null;
    target.txtDate = null;
  }
}
