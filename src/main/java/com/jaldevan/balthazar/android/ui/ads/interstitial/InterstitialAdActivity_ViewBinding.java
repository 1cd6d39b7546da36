/*
 * Connects InterstitialAdActivity to its layout: the constructor fills the image and progress
 * fields and wires the close button to onAdCloseButtonClicked. unbind clears them again so the
 * button no longer reaches the activity.
 */
package com.jaldevan.balthazar.android.ui.ads.interstitial;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class InterstitialAdActivity_ViewBinding implements Unbinder {
  private InterstitialAdActivity target;

  private View view7f0a027c;

  public InterstitialAdActivity_ViewBinding(InterstitialAdActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public InterstitialAdActivity_ViewBinding(final InterstitialAdActivity target, View source) {
    this.target = target;

    View view;
    target.adImageView = Utils.findRequiredViewAsType(source, R.id.interstitial_ad_imageview, "field 'adImageView'", ImageView.class);
    target.progress = Utils.findRequiredView(source, com.jaldevan.fonctionpublique.R.id.progress, "field 'progress'");
    view = Utils.findRequiredView(source, R.id.interstitial_ad_close_button, "method 'onAdCloseButtonClicked'");
    view7f0a027c = view;
    // The debouncing listener drops taps that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAdCloseButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    InterstitialAdActivity target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adImageView = null;
    target.progress = null;

    view7f0a027c.setOnClickListener(null);
    view7f0a027c = null;
  }
}
