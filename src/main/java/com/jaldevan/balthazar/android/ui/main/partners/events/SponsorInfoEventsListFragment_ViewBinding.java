/*
 * Connects a SponsorInfoEventsListFragment to its layout. The constructor looks up the error view,
 * the list and the progress bar under the given root view and stores them in the fragment's
 * fields, and unbind clears those fields again.
 */
package com.jaldevan.balthazar.android.ui.main.partners.events;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;
import com.jaldevan.fonctionpublique.R;

public class SponsorInfoEventsListFragment_ViewBinding implements Unbinder {
  private SponsorInfoEventsListFragment target;

  public SponsorInfoEventsListFragment_ViewBinding(SponsorInfoEventsListFragment target,
      View source) {
    this.target = target;

    // Each lookup goes through ButterKnife's Utils, which throws when the id is absent from the
    // layout or the view has another type.
    target.errorView = Utils.findRequiredViewAsType(source, R.id.list_errorview, "field 'errorView'", ErrorView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredView(source, R.id.list_progressbar, "field 'progressBar'");
  }

  @Override
  public void unbind() {
    SponsorInfoEventsListFragment target = this.target;
    // A second unbind throws, because target is set to null before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorView = null;
    target.recyclerView = null;
    target.progressBar = null;
  }
}
