/*
 * Binds and clears the two views that ContentResultsFragment declares with BindView. The
 * constructor looks them up in the inflated root and unbind nulls them. A required lookup fails
 * when the layout lacks the id, and a second unbind throws IllegalStateException.
 */
package com.jaldevan.balthazar.android.ui.main.results.abstractContent;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;
import com.jaldevan.fonctionpublique.R;

public class ContentResultsFragment_ViewBinding implements Unbinder {
    private ContentResultsFragment target;

    @UiThread
    public ContentResultsFragment_ViewBinding(ContentResultsFragment target, View source) {
        this.target = target;

        target.errorView = Utils.findRequiredViewAsType(source, R.id.list_errorview, "field 'errorView'", ErrorView.class);
        target.progressBar = Utils.findRequiredView(source, R.id.list_progressbar, "field 'progressBar'");
    }

    @Override
    public void unbind() {
        ContentResultsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so a repeated unbind fails at the check above.
        this.target = null;

        target.errorView = null;
        target.progressBar = null;
    }
}
