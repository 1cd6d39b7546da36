/*
 * Drives a single course screen: it loads a post by id, shows its title and content, decides
 * whether the quiz, banner and text-to-speech controls appear, and routes sponsor and customer
 * banner clicks. setParentCategory should run before loadCourse, because loadCourse derives the
 * discipline for the border color and customer footer from the stored category. When the post
 * arrives, onGetCourseCompleted stores it and registers the presenter on the default EventBus.
 * From then on, the three subscriber methods update the play button from text-to-speech ready,
 * stop and playback events. Each handler checks the stored post, so events that arrive before
 * loading, or that belong to another track, are ignored.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course;

import android.text.TextUtils;

import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource;
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.ui.core.contentCallback.PostCallbackCaller;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;
import com.jaldevan.balthazar.android.ui.core.tts.TTSTrack;
import com.jaldevan.balthazar.android.ui.core.tts.TextToSpeechHelper;
import com.jaldevan.balthazar.android.ui.core.tts.events.TTSPlaybackEvent;
import com.jaldevan.balthazar.android.ui.core.tts.events.TTSReadyEvent;
import com.jaldevan.balthazar.android.ui.core.tts.events.TTSStopEvent;
import com.jaldevan.balthazar.android.utils.AppEventsManager;
import com.jaldevan.balthazar.android.utils.SponsorUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingleCoursePresenter extends BasePresenter<SingleCourseMvp.IView> implements SingleCourseMvp.IPresenter, PostCallbackCaller {
    private final ILibraryBookContentDatasource contentDatasource;
    private final IBusinessDatasource businessDatasource;
    private final IContentDatasource datasource;
    private final IAnalyticsManager analyticsManager;
    private final TextToSpeechHelper        ttsHelper;
    private final AppEventsManager          appEventsManager;

    /**
     * Null until fetchPost delivers a result; the text-to-speech handlers and banner tracking
     * check it before use.
     */
    private Post post;
    /**
     * Set by setParentCategory; while it is null, loadCourse skips the discipline lookup and
     * startTextToSpeech tracks no podcast analytics.
     */
    private Category parentCategory;

    SingleCoursePresenter(ILibraryBookContentDatasource contentDatasource, IContentDatasource datasource, IBusinessDatasource businessDatasource, IAnalyticsManager analyticsManager, TextToSpeechHelper ttsHelper, AppEventsManager appEventsManager) {
        this.contentDatasource = contentDatasource;
        this.businessDatasource = businessDatasource;
        this.datasource = datasource;
        this.analyticsManager = analyticsManager;
        this.ttsHelper = ttsHelper;
        this.appEventsManager = appEventsManager;
    }

    @Override
    public void setParentCategory(Category parentCategory) {
        this.parentCategory = parentCategory;

        // The second element of the availability pair says whether a quiz exists; the button is
        // only enabled when it is true and is never hidden here.
        boolean quizAvailable = (Boolean) contentDatasource.areCourseAndQuizAvailable(this.parentCategory).second;
        if (quizAvailable) {
            view.setQuizButtonAvailable(this.parentCategory);
        }
    }

    @Override
    public void loadCourse(String postId, boolean canDisplayCustomerSessionBanner) {
        // Stays null without a parent category; then a null border color is passed when the banner
        // is allowed, and the customer footer is skipped.
        Category discipline = null;
        if(parentCategory != null) {
            discipline = contentDatasource.getParentDiscipline(parentCategory);
        }

        if(canDisplayCustomerSessionBanner) {
            String bristolColorCode = discipline != null ? discipline.getBristolColorCode() : null;
            view.setBristolBorderColor(bristolColorCode);
        }

        // The footer appears only for a discipline with a non-empty customer baseline, and its
        // icon data is looked up by the discipline id.
        if(discipline != null && !TextUtils.isEmpty(discipline.getCustomerBaseline())) {
            CategoryWithIcon categoryWithIcon = contentDatasource.getCategoryWithIcon(discipline.id());
            view.displayCustomerBannerFooter(categoryWithIcon);
        }

        // The fetched post is handed to onGetCourseCompleted, which stores it, fills the view and
        // starts listening for speech events.
        contentDatasource.fetchPost(postId, (post -> {
            onGetCourseCompleted(post);
        }));
    }


    /******************************************************************************************
     * Text to speech management
     ******************************************************************************************/
    @Override
    public void startTextToSpeech() {
        // Nothing is spoken until a post with non-empty content has loaded; the track id is the
        // post id, which the stop and playback handlers later match against.
        if(post != null && !TextUtils.isEmpty(post.getContent())){
            if(parentCategory != null){
                AnalyticsUtils.trackPodcastPlayedEvent(analyticsManager, datasource, parentCategory);
            }

            ttsHelper.speak(TTSTrack.newBuilder()
                    .id(post.id())
                    .addPost(post)
                    .build());
        }
    }

    @Override
    public void stopTextToSpeech() {
        ttsHelper.stop();
    }

    /**
     * Covers an engine that becomes ready after the post loaded; onGetCourseCompleted covers an
     * engine that was ready already.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadyEvent(TTSReadyEvent event) {
        if(post != null && isTTSEnabled()) {
            view.displayTextToSpeechButton();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopEvent(TTSStopEvent event) {
        // Only a stop for this post's track resets the button, so stopping another track leaves
        // this screen unchanged.
        if(isTTSEnabled() && post != null && TextUtils.equals(event.id, post.id())) {
            view.setPlayButtonMode();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaybackEvent(TTSPlaybackEvent event){
        // Events for other track ids are ignored, and playback types other than the three below
        // leave the view unchanged.
        if(post != null && TextUtils.equals(post.id(), event.id)){
            // playback types: 1 started, 2 and 3 back to play mode
            switch (event.playbackType){
                case 1:
                    view.textToSpeechStarted();
                    break;

                case 2:
                case 3:
                    view.setPlayButtonMode();
                    break;
            }
        }
    }

    @Override
    public void registerEvents() {
        // Guarded so repeated calls, such as one from onGetCourseCompleted on each load, do not
        // register twice, which EventBus rejects.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unregisterEvents() {
        // Guarded so a call made before any post has loaded, while not registered, does nothing.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onQuizButtonClicked() {
        view.openQuiz();
    }

    @Override
    public void onOxfordBannerClicked() {
        // Without app configurations there is no sponsor id to redirect to, so the view's ad-click
        // progress is dismissed instead.
        if (datasource.getAppConfigurations() != null) {
            String sponsorinfoId = datasource.getAppConfigurations().oxfordSponsorinfoId();

            SponsorUtils.onSponsorRedirect(sponsorinfoId, businessDatasource, view);
            // The click is tracked with the post id when a post is loaded, otherwise with a null
            // id.
            appEventsManager.trackAppEvent(appEventsManager.createSponsorInfoOxfordClickedFromPostAppEvent(sponsorinfoId, post != null ? post.id() : null));

        } else {
            view.hideAdClickedProgress();
        }
    }

    @Override
    public void onCustomerBannerClicked(CategoryWithIcon categoryWithIcon) {

        // A customer sponsor id takes precedence over the web link; the link opens only when no
        // sponsor id exists and a view is attached.
        if(categoryWithIcon != null && categoryWithIcon.getCategory() != null && !TextUtils.isEmpty(categoryWithIcon.getCategory().getCustomerSponsorInfoId())) {
            SponsorUtils.onSponsorRedirect(categoryWithIcon.getCategory().getCustomerSponsorInfoId(), businessDatasource, view);
        } else if (categoryWithIcon != null && categoryWithIcon.getCategory() != null && !TextUtils.isEmpty(categoryWithIcon.getCategory().getCustomerWebLink()) && view != null) {
            view.launchUrlIntent(categoryWithIcon.getCategory().getCustomerWebLink());
        }

        // The click is tracked whenever a banner object is given, even if neither redirect
        // happened.
        if (categoryWithIcon != null) {
            appEventsManager.trackAppEvent(appEventsManager.createCustomerBannerClicked(categoryWithIcon.getCategory()));
        }
    }

    private boolean isTTSEnabled() {
        // Speech is offered only when the loaded post has its text-to-speech flag set.
        return post != null && post.getTextToSpeech();
    }
    /******************************************************************************************
     * Handling callbacks
     ******************************************************************************************/
    @Override
    public void onGetCourseCompleted(Post post) {
        // Stored even when null, so a null result clears any earlier post and turns off the speech
        // handlers.
        this.post = post;

        if(post != null && view != null){
            view.displayCourseContent(post.getTitle(), post.getContent());

            boolean isTTSEnabled = isTTSEnabled();
            // Both checks are needed: the speech button needs a ready engine, while the
            // floating-button flag depends only on the post.
            boolean isTTSReady = ttsHelper.isReady();

            if(isTTSReady && isTTSEnabled){
                view.displayTextToSpeechButton();
            }

            if(isTTSEnabled){
                view.setHasFloatingButton();
            }

            // Registration waits until a post is shown, so no speech event reaches the presenter
            // before there is a post id to match against.
            registerEvents();
        }
    }
}
