/*
 * Binds the toolbar title, web view and progress bar of SinglePostActivity to their ids, and
 * clears those fields again on unbind.
 */
package com.jaldevan.balthazar.android.ui.others.singlePost;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView;

public class SinglePostActivity_ViewBinding implements Unbinder {
  private SinglePostActivity target;

  public SinglePostActivity_ViewBinding(SinglePostActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SinglePostActivity_ViewBinding(SinglePostActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is absent or the view
    // has another type.
    target.toolbarTitleTextView = Utils.findRequiredViewAsType(source, R.id.single_post_toolbar_title_textview, "field 'toolbarTitleTextView'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.single_post_webview, "field 'webView'", BalthazarWebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.single_post_progressbar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SinglePostActivity target = this.target;
    // A second unbind throws instead of repeating the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitleTextView = null;
    target.webView = null;
    target.progressBar = null;
  }
}
