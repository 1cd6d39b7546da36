/*
 * Binds the fragment's annotated view fields and click handlers to views found in the inflated
 * layout, and undoes those bindings in unbind. The constructor looks up each required view by id
 * and fails if one is missing or has the wrong type. The download and share buttons route clicks
 * to the fragment's handler methods. References to those two views are kept so their listeners can
 * be cleared later.
 */
package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.subject;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;
import com.jaldevan.balthazar.android.R;

public class PostSubjectPDFFragment_ViewBinding implements Unbinder {
  private PostSubjectPDFFragment target;

  /**
   * Kept only so unbind can remove the click listener it installed.
   */
  private View downloadButtonView;

  private View shareButtonView;

  @UiThread
  public PostSubjectPDFFragment_ViewBinding(final PostSubjectPDFFragment target, View source) {
    this.target = target;

    View view;
    target.pdfView = Utils.findRequiredViewAsType(source, R.id.training_annals_subject_pdfView, "field 'pdfView'", PDFView.class);
    target.pageCounterTextView = Utils.findRequiredViewAsType(source, R.id.training_annals_subject_page_counter_textview, "field 'pageCounterTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.training_annals_subject_download_button, "field 'downloadButton' and method 'onDownloadButtonClicked'");
    target.downloadButton = Utils.castView(view, R.id.training_annals_subject_download_button, "field 'downloadButton'", ImageView.class);
    downloadButtonView = view;
    // The debouncing listener drops rapid repeated clicks, so one tap leads to a single presenter
    // call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDownloadButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.training_annals_subject_share_button, "field 'shareButton' and method 'onShareButtonClicked'");
    target.shareButton = Utils.castView(view, R.id.training_annals_subject_share_button, "field 'shareButton'", ImageView.class);
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShareButtonClicked();
      }
    });
    target.progressBar = Utils.findRequiredView(source, com.facebook.R.id.progress_bar, "field 'progressBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PostSubjectPDFFragment target = this.target;
    // A second unbind throws. Clearing target first makes the check fail on any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pdfView = null;
    target.pageCounterTextView = null;
    target.downloadButton = null;
    target.shareButton = null;
    target.progressBar = null;

    // Removing the listeners drops their reference to the fragment.
    downloadButtonView.setOnClickListener(null);
    downloadButtonView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
  }
}
