/*
 * Binds BookNoContentErrorFragment's errorView and btnProfiling fields and sends debounced clicks
 * on the profiling button to onProfilingButtonClicked. unbind nulls both fields and removes the
 * listener.
 */
package com.jaldevan.balthazar.android.ui.main.synchronizationError.noContent;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;

public class BookNoContentErrorFragment_ViewBinding implements Unbinder {
  private BookNoContentErrorFragment target;

  /**
   * Kept so unbind can remove the click listener set on the profiling button.
   */
  private View view7f0a00a8;

  public BookNoContentErrorFragment_ViewBinding(final BookNoContentErrorFragment target,
      View source) {
    this.target = target;

    View view;
    target.errorView = Utils.findRequiredViewAsType(source, R.id.main_synchronization_errorview,
        "field 'errorView'", ErrorView.class);
    // Throws if the layout has no view with this id, and the cast below throws if that view is not
    // a TextView.
    view = Utils.findRequiredView(source, com.jaldevan.fonctionpublique.R.id.btn_profiling, "field 'btnProfiling' and method 'onProfilingButtonClicked'");
    target.btnProfiling = Utils.castView(view, com.jaldevan.fonctionpublique.R.id.btn_profiling, "field 'btnProfiling'", TextView.class);
    view7f0a00a8 = view;
    // The same view serves as the field and the click target, so one lookup feeds both.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfilingButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BookNoContentErrorFragment target = this.target;
    // A second unbind throws because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorView = null;
    target.btnProfiling = null;

    view7f0a00a8.setOnClickListener(null);
    view7f0a00a8 = null;
  }
}
