/*
 * Binds the month header row's single view and releases it again. The constructor looks up
 * item_header_textview in the source view and stores it in the holder's titleTextView.
 * findRequiredViewAsType throws if the view is missing or of another type. unbind clears the field
 * and refuses to run twice.
 */
package com.jaldevan.balthazar.android.ui.main.partners.events;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

/**
 * Binds the month header row's title.
 */
public class SponsorInfoEventsListMonthHeaderViewHolder_ViewBinding implements Unbinder {
  private SponsorInfoEventsListMonthHeaderViewHolder target;

  @UiThread
  public SponsorInfoEventsListMonthHeaderViewHolder_ViewBinding(SponsorInfoEventsListMonthHeaderViewHolder target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.item_header_textview, "field 'titleTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SponsorInfoEventsListMonthHeaderViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
  }
}
