/*
 * Welcome screen with a silent, looping background video behind the sign-in and sign-up buttons.
 * ButterKnife binds the sign-up button and the video view, and video setup is posted so that it
 * runs once the view has been laid out. Button clicks go to a WelcomePresenter, whose answers
 * start LoginActivity screens; unlike the simple variant, this one never opens a sign-up URL. The
 * status bar gets a fixed color for some flavors.
 */
package com.jaldevan.balthazar.android.ui.login.welcome;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.user.MemberAccessType;
import com.jaldevan.balthazar.android.ui.core.BaseMvpFragment;
import com.jaldevan.balthazar.android.ui.login.LoginActivity;
import com.jaldevan.balthazar.android.utils.FlavorUtils;
import com.yqritc.scalablevideoview.ScalableVideoView;

import timber.log.Timber;

public class WelcomeVideoFragment extends BaseMvpFragment<WelcomeMvp.IPresenter> implements WelcomeMvp.IView {

    @BindView(R.id.welcome_sign_up_button)
    TextView btnSignup;
    /**
     * Nulled on unbind, after which initVideo skips its setup because of its null check.
     */
    @BindView(com.jaldevan.fonctionpublique.R.id.video_view)
    ScalableVideoView videoView;

    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_welcome_video, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Posting defers initVideo until the view is laid out, so the measured size handed to the
        // surface callback is available.
        videoView.post(this::initVideo);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Only the unique and africa flavors on API 21 or above get a fixed status bar color;
            // other flavors keep the window default. Any exception is logged and the screen
            // continues.
            if (FlavorUtils.isAppUnique() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getLifecycleActivity().getWindow().setStatusBarColor(Color.parseColor("#ee9067"));
            } else if(FlavorUtils.isAppAfrica() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getLifecycleActivity().getWindow().setStatusBarColor(Color.parseColor("#F26837"));
            }
        } catch (Exception ex) {
            Timber.e("Could not change status bar color");
        }

        // Runs after binding, so btnSignup is set if the presenter asks for the parent button.
        presenter.loadData();
    }

    @Override
    protected WelcomeMvp.IPresenter createPresenter() {

        return new WelcomePresenter(
                DatasourceFactory.analyticsManager(getContext()),
                DatasourceFactory.contentDatasource(getContext()),
                FlavorUtils.getAvailableAccessTypes(getContext())
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls videoView, so an initVideo still waiting in the queue does nothing.
        unbinder.unbind();
        unbinder = null;
    }

    private void initVideo() {

        try {
            if (videoView != null) {

                // The video is looked up by file name among the app's raw resources; an unknown
                // name yields id 0. Any exception here or later in the setup is logged, and the
                // video simply does not play.
                int rawResourceId = getResources().getIdentifier(FlavorUtils.getWelcomeVideoFilename(), "raw", getLifecycleActivity().getPackageName());
                videoView.setRawData(rawResourceId);

                // When the surface texture already exists, its callback is invoked directly so
                // that the player receives the surface.
                if (videoView.isAvailable()) {
                    videoView.onSurfaceTextureAvailable(videoView.getSurfaceTexture(), videoView.getMeasuredWidth(), videoView.getMeasuredHeight());
                }
                // Zero volume on both channels keeps the background video silent.
                videoView.setVolume(0, 0);
                // Looping and playback start only once the player reports that it is prepared.
                videoView.prepare(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        videoView.setLooping(true);
                        videoView.start();
                    }
                });
            }
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }
    }

    @OnClick(R.id.welcome_sign_up_button)
    public void onSignUpButtonClicked() {

        presenter.onSignupButtonClicked();
    }

    @OnClick(R.id.welcome_sign_in_button)
    public void onSignInButtonClicked() {

        presenter.onSigninButtonClicked();
    }

    /**
     * websiteUrl, whether null or not, is unused; the in-app sign-up always starts instead.
     */
    @Override
    public void launchSignupScreen(String websiteUrl) {

        //we dont launch webview
        Intent signupIntent = LoginActivity.getSignupStartingIntent(getContext());
        startActivity(signupIntent);
    }

    @Override
    public void launchSignupScreen(MemberAccessType accessType) {

        Intent signupIntent = LoginActivity.getSignupStartingIntentForAccessType(getContext(), accessType);
        startActivity(signupIntent);
    }

    /**
     * Skipped once the view is gone. Otherwise the main button is relabelled and the optional
     * parent button is shown and wired to the presenter.
     */
    @Override
    public void displayParentSignupButton() {
        if(getView() != null){

            btnSignup.setText(R.string.student_welcomeScreen_signup_button_text);

            View btnSignupParent = getView().findViewById(R.id.welcome_sign_up_button_parent);
            if(btnSignupParent != null){
                btnSignupParent.setVisibility(View.VISIBLE);
                btnSignupParent.setOnClickListener(view -> presenter.onSignupButtonParentClicked());
            }
        }
    }

    @Override
    public void launchSigninScreen() {
        Intent intent = LoginActivity.getSigninStartingIntent(getContext());
        startActivity(intent);
    }
}
