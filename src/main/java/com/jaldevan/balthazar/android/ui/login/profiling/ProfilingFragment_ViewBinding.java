/*
 * Implements ButterKnife's Unbinder for ProfilingFragment. The constructor looks up each required
 * view under the given root view by id and assigns it to the fragment's matching field. A view
 * that is missing or of the wrong type makes the findRequired call throw, so binding fails as a
 * whole. unbind nulls those same fields again and may run only once per binding.
 */
package com.jaldevan.balthazar.android.ui.login.profiling;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.ui.core.forms.views.BalthazarFormView;
import com.jaldevan.balthazar.android.ui.core.views.LinearProgressBar;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;
import com.jaldevan.fonctionpublique.R;

public class ProfilingFragment_ViewBinding implements Unbinder {
  private ProfilingFragment target;

  @UiThread
  public ProfilingFragment_ViewBinding(ProfilingFragment target, View source) {
    this.target = target;

    // The scroll view id comes from the imported R class, while the other ids are fully qualified
    // against the app's own R class.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.formView = Utils.findRequiredViewAsType(source, com.jaldevan.balthazar.android.R.id.profiling_formview, "field 'formView'", BalthazarFormView.class);
    target.groupSummary = Utils.findRequiredViewAsType(source, com.jaldevan.balthazar.android.R.id.group_summary, "field 'groupSummary'", ViewGroup.class);
    // Bound as a plain View, so no type check is applied to the progress bar.
    target.progressBar = Utils.findRequiredView(source, com.jaldevan.balthazar.android.R.id.profiling_progressbar, "field 'progressBar'");
    target.errorView = Utils.findRequiredViewAsType(source, com.jaldevan.balthazar.android.R.id.profiling_errorview, "field 'errorView'", ErrorView.class);
    target.appBarTitleTextView = Utils.findRequiredViewAsType(source, com.jaldevan.balthazar.android.R.id.login_appbar_title_textview, "field 'appBarTitleTextView'", TextView.class);
    target.mProfilingProgressBar = Utils.findRequiredViewAsType(source, com.jaldevan.balthazar.android.R.id.profiling_progress_bar, "field 'mProfilingProgressBar'", LinearProgressBar.class);
    target.btnSchoolInstitutNotFound = Utils.findRequiredViewAsType(source, com.jaldevan.balthazar.android.R.id.btn_underline_bottom, "field 'btnSchoolInstitutNotFound'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfilingFragment target = this.target;
    // A second unbind throws, which catches double release instead of ignoring it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.formView = null;
    target.groupSummary = null;
    target.progressBar = null;
    target.errorView = null;
    target.appBarTitleTextView = null;
    target.mProfilingProgressBar = null;
    target.btnSchoolInstitutNotFound = null;
  }
}
