/*
 * Shows one native custom-format ad as a full-page image inside a quiz flow. The ad index comes
 * from the fragment arguments. On each start the fragment asks the presenter to either redisplay
 * an ad it already holds or load a new one. The presenter answers through displayAd, which waits
 * for layout if needed and then loads a screen-sized image through Picasso, whose callback lets
 * the presenter track the impression. onResume and onPause report page visibility to the
 * presenter, and a load failure makes a QuizActivity host skip this page.
 */
package com.jaldevan.balthazar.android.ui.ads.adsQuiz;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.ads.AdsUtils;
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryFormat;
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryManager;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.BaseMvpFragment;
import com.jaldevan.balthazar.android.ui.core.views.LoaderView;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuestionFragmentActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuestionItemFragment;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity;
import com.jaldevan.balthazar.android.utils.UIUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class AdsQuizFragment extends BaseMvpFragment<AdsQuizMvp.IPresenter> implements AdsQuizMvp.IView, QuestionItemFragment {
    /**
     * Arguments key under which newInstance stores the ad index that onCreate reads back.
     */
    private final static String AD_INDEX_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.ads.adsQuiz.AdsQuizFragment.indexAd";

    @BindView(R.id.quiz_ad_imageview)
    ImageView adImageView;
    @BindView(R.id.ad_progress_bar)
    LoaderView progressBar;
    @BindView(com.jaldevan.fonctionpublique.R.id.progress)
    View progressAdClicked;

    private Unbinder unbinder;

    /**
     * Filled in onStart and passed to the Cloudinary URL builder, so the image is requested at the
     * current screen size.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Ad currently shown, set by displayAd or setAd. onDestroyView destroys and clears it. When it
     * is non-null at onStart, the presenter redisplays it instead of loading a new one.
     */
    private NativeCustomFormatAd nativeCustomFormatAd;

    private int indexAd;

    /**
     * Set by onAdFailedToLoad and checked in onResume to ask a QuizActivity host to skip this
     * page.
     */
    private boolean adFailedToLoad = false;

    /**
     * The index goes into the arguments bundle rather than a field, so the framework restores it
     * when it recreates the fragment.
     */
    public static AdsQuizFragment newInstance(int indexAd) {
        Bundle arguments = new Bundle();
        arguments.putInt(AD_INDEX_BUNDLE_KEY, indexAd);
        AdsQuizFragment adsQuizFragment = new AdsQuizFragment();
        adsQuizFragment.setArguments(arguments);
        return adsQuizFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Without the key, indexAd keeps its default of 0.
        if (arguments != null && arguments.containsKey(AD_INDEX_BUNDLE_KEY)) {
            this.indexAd = arguments.getInt(AD_INDEX_BUNDLE_KEY);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ad image stays unclickable until enableInteraction is called.
        disableInteraction(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read on every start, so a size change between starts is picked up before the next image
        // URL is built.
        screenWidth = UIUtils.getScreenWidth(getContext());
        screenHeight = UIUtils.getScreenHeight(getContext());

        // A held ad, for example one supplied through setAd, is redisplayed without a new request;
        // otherwise an ad is fetched for indexAd.
        if (nativeCustomFormatAd != null) {
            presenter.refreshAd(nativeCustomFormatAd);
        } else {
            presenter.loadAd(indexAd);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Destroy errors are only logged, and the reference is cleared either way so onStart loads
        // a fresh ad next time.
        try {
            if (nativeCustomFormatAd != null) {
                nativeCustomFormatAd.destroy();
            }
        } catch (Exception e) {
            Timber.e("Could not destroy Ad");
        }

        nativeCustomFormatAd = null;

        // Unbinding sets the bound view fields to null, which is why later callbacks check them
        // before use.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The presenter uses visibility to delay impression tracking until the page is actually
        // shown.
        if (presenter != null) {
            presenter.onFragmentBecameVisible();
        }

        // Do not display this Ad if failed to load, ignore it
        if (adFailedToLoad) {
            try {
                FragmentActivity activity = getLifecycleActivity();
                // Only a QuizActivity host can skip the page; under any other host the empty page
                // stays.
                if (activity instanceof QuizActivity) {
                    ((QuizActivity) activity).skipAdFragment();
                }
            } catch (Exception e) {
                // Nothing to do here
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (presenter != null) {
            presenter.onFragmentBecameNotVisible();
        }
    }

    @Override
    protected AdsQuizMvp.IPresenter createPresenter() {
        Context context = getContext();
        return new AdsQuizPresenter(DatasourceFactory.adsManager(context), DatasourceFactory.analyticsManager(context), DatasourceFactory.businessDataSource(context), DatasourceFactory.appEventsManager(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_quiz_ad, container, false);

        // Binding fills the @BindView fields and wires the continue button's click to
        // onClickContinueButton.
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void refreshBottomButton() {
        if (presenter != null) {
            presenter.refreshBottomButton();
        }
    }

    @Override
    public void onBottomButtonClicked() {
        // The presenter calls back into onAdsNextButtonClicked, which forwards to the host
        // activity.
        presenter.onValidateButtonClicked();
    }

    @Override
    public void enableInteraction(boolean isResultDialog) {
        if (adImageView != null) {
            adImageView.setEnabled(true);
        }
    }

    @Override
    public void disableInteraction(boolean isResultDialog) {
        if (adImageView != null) {
            adImageView.setEnabled(false);
        }
    }

    @Override
    public void displayAdsNextButton() {
        // The next button belongs to the host, so only a QuestionFragmentActivity host can show
        // it.
        FragmentActivity activity = getLifecycleActivity();
        if (activity instanceof QuestionFragmentActivity) {
            ((QuestionFragmentActivity) activity).displayAdsNextButton();
        }
    }

    @Override
    public void onAdsNextButtonClicked() {
        FragmentActivity activity = getLifecycleActivity();
        if (activity instanceof QuestionFragmentActivity) {
            ((QuestionFragmentActivity) activity).onInterstitialAdNextButtonClicked();
        }
    }

    @OnClick(R.id.quiz_validate_current_question_textview)
    public void onClickContinueButton() {
        onAdsNextButtonClicked();
    }

    @Override
    public void displayAd(NativeCustomFormatAd nativeCustomFormatAd) {
        // The presenter can call this after the view is unbound; the null image view signals that
        // case.
        if (adImageView == null) {
            return;
        }

        adImageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // This is a Cloudinary id rather than a full URL; loadAdImage turns it into a URL.
        CharSequence imageUrl = AdsUtils.getCloudinaryId(nativeCustomFormatAd);
        if (!TextUtils.isEmpty(imageUrl)) {
            // A width of 0 means the view is not laid out yet. Picasso's fit() needs real bounds,
            // so the load waits for the first pre-draw, where the listener removes itself and
            // loads once. Returning false cancels that draw pass.
            if (adImageView.getWidth() == 0) {
                adImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The view may have been unbound between registering the listener and the
                        // draw.
                        if (adImageView != null) {
                            adImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            loadAdImage(imageUrl);
                        }

                        return false;
                    }
                });
            } else {
                loadAdImage(imageUrl);
            }
            // The ad is kept only when it has an image id. Otherwise it is treated as a failure
            // and not stored.
            this.nativeCustomFormatAd = nativeCustomFormatAd;
        } else {
            onAdFailedToLoad();
        }
    }

    @Override
    public void onAdFailedToLoad() {
        adFailedToLoad = true;
    }

    @Override
    public void displayProgressBar() {
        if (adImageView != null) {
            adImageView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void loadAdImage(final CharSequence adImageId) {
        if (adImageView == null) {
            return;
        }

        // The URL asks for a JPG sized to the screen dimensions taken in onStart.
        final String imageUrl = CloudinaryManager.getInstance(getContext())
                .getQuizInterstitialUrl(adImageId.toString(), CloudinaryFormat.JPG, screenWidth, screenHeight);
        progressBar.setVisibility(View.VISIBLE);

        try {
            // The callback holds the fragment weakly, so a pending image request does not keep a
            // destroyed fragment reachable.
            Picasso.get().load(imageUrl).fit().into(this.adImageView, new PicassoAdCallback(this));
            // Clicks are wired only once an image request is made. Each click shows the progress
            // overlay until hideAdClickedProgress hides it.
            adImageView.setOnClickListener(view -> {
                progressAdClicked.setVisibility(View.VISIBLE);
                presenter.onAdClicked();
            });
        } catch (Exception e) {
            Timber.e("Error displaying Ad image");
        }
    }

    @Override
    public void hideAdClickedProgress() {
        if (progressAdClicked != null) {
            progressAdClicked.setVisibility(View.GONE);
        }
    }

    /**
     * On success, hides the loader and matches the click overlay's width to the drawable's
     * intrinsic width. The presenter is told even if the view is gone, so impression tracking
     * still runs.
     */
    private void onAdImageLoaded() {
        View view = getView();

        if (view != null) {
            progressBar.setVisibility(View.GONE);
            if (progressAdClicked != null && adImageView != null && adImageView.getDrawable() != null) {
                ViewGroup.LayoutParams layoutParams = progressAdClicked.getLayoutParams();
                layoutParams.width = adImageView.getDrawable().getIntrinsicWidth();
                progressAdClicked.setLayoutParams(layoutParams);
            }
        }

        if (presenter != null) {
            presenter.onAdImageLoaded();
        }
    }

    /**
     * Only hides the loader and does not set adFailedToLoad, so the page stays without an image
     * rather than being skipped.
     */
    private void onAdImageLoadFailed() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the host hand in an ad it already has. Null is ignored so a held ad is not lost, and
     * the next onStart refreshes instead of loading.
     */
    public void setAd(NativeCustomFormatAd ad) {
        if (ad != null) {
            this.nativeCustomFormatAd = ad;
        }
    }

    /**
     * Routes Picasso results to the fragment through a weak reference. Results arriving after the
     * fragment is collected are dropped.
     */
    private static class PicassoAdCallback implements Callback {
        private final WeakReference<AdsQuizFragment> fragmentWeak;

        private PicassoAdCallback(AdsQuizFragment fragment) {
            this.fragmentWeak = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess() {
            AdsQuizFragment fragment = fragmentWeak.get();
            if (fragment != null) {
                fragment.onAdImageLoaded();
            }
        }

        @Override
        public void onError(Exception e) {
            AdsQuizFragment fragment = fragmentWeak.get();
            if (fragment != null) {
                fragment.onAdImageLoadFailed();
            }
        }
    }
}
