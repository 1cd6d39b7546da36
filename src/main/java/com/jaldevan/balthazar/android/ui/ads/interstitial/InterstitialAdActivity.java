/*
 * Full-screen activity that shows one interstitial ad image with a close button, as the view half
 * of an MVP pair. onCreate binds the views, themes the window and then asks the presenter to load.
 * The presenter answers through displayInterstitial, which waits for the image view to be
 * measured. It then draws a preloaded bitmap or fetches a Cloudinary image sized to the view.
 * Tapping the image shows the progress view and reports the click. The close button and
 * hideAdClickedProgress go through the presenter's close path, while a failed image fetch finishes
 * the activity directly.
 */
package com.jaldevan.balthazar.android.ui.ads.interstitial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.ads.AdsManager;
import com.jaldevan.balthazar.android.core.ads.AdsUtils;
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryFormat;
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryManager;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.utils.AppEventsManager;
import com.jaldevan.balthazar.android.utils.AppThemeManager;
import com.jaldevan.balthazar.android.utils.TabletUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class InterstitialAdActivity extends BaseMvpActivity<InterstitialAdMvp.IPresenter> implements InterstitialAdMvp.IView {

  @BindView(R.id.interstitial_ad_imageview) ImageView adImageView;
  @BindView(com.jaldevan.fonctionpublique.R.id.progress) View progress;

  /**
   * Plain intent with no extras; the ad itself comes from AdsManager through the presenter.
   */
  public static Intent getInterstitialAdStartingIntent(Context context) {
    return new Intent(context, InterstitialAdActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The layout must be set before ButterKnife.bind, because binding looks the views up in the
    // window and a required view that is missing fails.
    setContentView(R.layout.activity_interstitial_ad);
      // setStatusBarColor exists only from API 21, and the container below gets the same lighter
      // color so the bar and the background match.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          getWindow().setStatusBarColor(AppThemeManager.INSTANCE.getLighterMainColor());
      }

      findViewById(com.batch.android.R.id.container).setBackgroundColor(AppThemeManager.INSTANCE.getLighterMainColor());

    ButterKnife.bind(this);

      // On tablets the image is capped to the question pager's max width with large top and bottom
      // margins, so the ad does not span the whole screen.
      if (TabletUtils.isTablet(this)) {
       FrameLayout.LayoutParams adImageViewParams = (FrameLayout.LayoutParams)adImageView.getLayoutParams();
       adImageViewParams.width = getResources().getDimensionPixelSize(R.dimen.viewpager_question_max_width);
       adImageViewParams.topMargin = getResources().getDimensionPixelSize(R.dimen.spacing_large);
        adImageViewParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.spacing_large);
       adImageView.setLayoutParams(adImageViewParams);
     }

      // Called last because the presenter may answer at once with displayInterstitial when
      // AdsManager already holds an ad, and that path needs adImageView bound.
      presenter.loadInterstitialAd();
  }

  @Override
  protected InterstitialAdMvp.IPresenter createPresenter() {
    // The managers get only the application context, never this activity; only the tablet check
    // uses the activity.
    Context appContext = getApplicationContext();
    AdsManager adsManager = DatasourceFactory.adsManager(appContext);
    IAnalyticsManager analyticsManager = DatasourceFactory.analyticsManager(appContext);
    IBusinessDatasource businessDatasource = DatasourceFactory.businessDataSource(appContext);
      AppEventsManager appEventsManager = DatasourceFactory.appEventsManager(appContext);
    boolean isTablet = TabletUtils.isTablet(this);
    return new InterstitialAdPresenter(adsManager, analyticsManager, businessDatasource, appEventsManager, isTablet);
  }

  @Override
  public void displayInterstitial(NativeCustomFormatAd interstitialTemplateAd, Bitmap preloadedInterstitialBitmap) {
    final CharSequence adCloudinaryId = AdsUtils.getCloudinaryId(interstitialTemplateAd);

    // With no Cloudinary id nothing is drawn and no click listener is attached.
    if(!TextUtils.isEmpty(adCloudinaryId)) {
      //we must have the image view size loaded
      //so wait for the layout to be done
      if(adImageView.getWidth() == 0) { //if this is 0, view is not loaded yet
        adImageView.getViewTreeObserver().addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {
              @Override
              public boolean onPreDraw() {
                  // The field can be nulled by unbinding before this pass runs; removing the
                  // listener first makes it fire only once.
                  if (adImageView != null) {
                    adImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    displayInterstitialInternal(adCloudinaryId, preloadedInterstitialBitmap);
                  }
                return false;
              }
            });
      } else {
        displayInterstitialInternal(adCloudinaryId, preloadedInterstitialBitmap);
      }
    }


  }

  @Override
  public void finishScreen() {
    finish();
  }

  private void displayInterstitialInternal(CharSequence adCloudinaryId,
      Bitmap preloadedInterstitialBitmap) {
    // A recycled bitmap cannot be drawn, so only a live preloaded bitmap is used; otherwise the
    // image is fetched.
    if(preloadedInterstitialBitmap != null && !preloadedInterstitialBitmap.isRecycled()) {
      try {
        adImageView.setImageBitmap(preloadedInterstitialBitmap);
      } catch (Exception ex) {
        //fall back to fetching the image when the cached bitmap can't be shown
        Timber.e("Could not load cached bitmap image, try to fetch it");
        doLoadImage(adCloudinaryId);
      }
    } else {
      doLoadImage(adCloudinaryId);
    }

    // Attached on both image paths; the progress view stays visible while the presenter tracks the
    // click and redirects to the sponsor.
    adImageView.setOnClickListener(view -> {
      progress.setVisibility(View.VISIBLE);
      presenter.onAdClicked();
    });
  }

  private void doLoadImage(CharSequence adCloudinaryId) {
    // Example: a 1080 by 1600 pixel view passes 1080 and 1600 with JPG to the URL builder, and
    // fit() then scales the download to the view's bounds.
    String bannerUrl = CloudinaryManager.getInstance(InterstitialAdActivity.this)
        .getAppInterstitialUrl(adCloudinaryId.toString(), CloudinaryFormat.JPG, adImageView.getWidth(), adImageView.getHeight());
    try {
      Picasso.get()
          .load(bannerUrl)
          .fit()
          .into(adImageView, new Callback.EmptyCallback() {
            // A failed download finishes the activity instead of leaving an empty ad screen.
            @Override public void onError(Exception e) {
              finishScreen();
            }
          });
    } catch (Exception ex) {
      // A failure to start the request is only logged, and the screen stays open without an image.
      Timber.e("Could not load image");
    }
  }

  /**
   * Invoked from the binding class, hence the unused-warning suppression.
   */
  @SuppressWarnings("unused")
  @OnClick(R.id.interstitial_ad_close_button)
  public void onAdCloseButtonClicked() {
    presenter.onAdCloseButtonClicked();
  }

  @Override
  public void hideAdClickedProgress() {
    // Routes through the close handler, which releases the ad before finishing.
    if(this.presenter != null) {
      onAdCloseButtonClicked(); //hiding the progress closes the screen
    }
  }

  @Override protected boolean isConnectedActivity() {
    return true;
  }

}
