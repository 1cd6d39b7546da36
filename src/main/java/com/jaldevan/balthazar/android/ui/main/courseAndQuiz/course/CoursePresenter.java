/*
 * Drives the course screen. Once the parent presenter loads a chapter, it sets the toolbar and
 * share button or shows the empty view, sends page and view analytics, works out subscription and
 * lock state, and hands the chapter's posts to the view. It then follows the selected post and
 * emits paired post-view start and exit app events, using lastAppEventSent so an exit follows only
 * an open start and a start is not repeated while one is open. It registers on EventBus when a
 * chapter loads to record podcast start and stop, and unregisters in onDestroy. It also handles
 * the favorite, share, report and subscribe actions.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course;

import com.jaldevan.balthazar.android.core.counter.CounterManager;
import com.jaldevan.balthazar.android.core.datasources.ContentLockStatus;
import com.jaldevan.balthazar.android.core.datasources.ContentLockedManager;
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsConstants;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.datasources.storage.IMemberSyncedDataSource;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite;
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager;
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils;
import com.jaldevan.balthazar.android.ui.core.SharingType;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryPresenter;
import com.jaldevan.balthazar.android.ui.core.tts.events.TTSPlaybackEvent;
import com.jaldevan.balthazar.android.ui.core.tts.events.TTSStopEvent;
import com.jaldevan.balthazar.android.utils.AppEventsManager;
import com.jaldevan.balthazar.android.utils.LastAppEventSessionType;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoursePresenter extends GetCategoryPresenter<CourseMvp.IView> implements CourseMvp.IPresenter {

    private final IMemberSyncedDataSource memberSyncedDatasource;
    private final IAnalyticsManager analyticsManager;
    private final ILoginDatasource loginDatasource;
    private final INomadPlusManager nomadPlusManager;
    private final CounterManager counterManager;
    private final LibraryBookManager libraryBookManager;
    /**
     * Groups the start, exit and podcast events of one post view; a new id is made each time the
     * selection moves away from an existing post.
     */
    private String appEventSessionId;
    /**
     * Null until the first start event; ENTER means a start has been sent and its exit has not.
     */
    private LastAppEventSessionType lastAppEventSent = null;
    /**
     * Session id of the latest podcast start; stop events are sent only once this is set.
     */
    private String lastPodcastStartedSessionId = null;
    private final AppEventsManager appEventsManager;
    private final UserSessionManager userSessionManager;
    private final ContentLockedManager contentLockedManager;

    private Category disciplineCategory;

    private Post currentPost;

    private boolean isFavorite;

    private String appEventQuestionId;
    private String appEventQuizSessionId;

    private boolean isUserSubcribedToProductForLibraryBook;
    /**
     * Fallback for getSelectedPostId when no post has been selected yet.
     */
    private String preselectedPostId;
    private List<Post> postList;
    private final String userMemberId;

    CoursePresenter(IContentDatasource contentDatasource, ILibraryBookContentDatasource lbContentDatasource, IMemberSyncedDataSource memberSyncedDatasource, ILoginDatasource loginDatasource, IAnalyticsManager analyticsManager, CounterManager counterManager, LibraryBookManager libraryBookManager, AppEventsManager appEventsManager, INomadPlusManager nomadPlusManager, ContentLockedManager contentLockedManager, UserSessionManager userSessionManager) {
        super(lbContentDatasource, contentDatasource);
        this.memberSyncedDatasource = memberSyncedDatasource;
        this.analyticsManager = analyticsManager;
        this.loginDatasource = loginDatasource;
        this.nomadPlusManager = nomadPlusManager;
        this.counterManager = counterManager;
        // Counted once for each presenter created, before any chapter is loaded.
        this.counterManager.addCourseFinished();
        this.libraryBookManager = libraryBookManager;
        this.appEventsManager = appEventsManager;
        this.userSessionManager = userSessionManager;
        this.contentLockedManager = contentLockedManager;
        // The first selected post uses this id, because setCurrentPostSelected renews the id only
        // when a post was already current.
        this.appEventSessionId = UUID.randomUUID().toString();
        userMemberId = userSessionManager.getLoggedMemberId();
    }

    @Override
    protected void onCategoryLoaded(Category chapter) {
        // The guard is needed because onCategoryLoaded can run more than once, and EventBus throws
        // when the same subscriber registers twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // With no chapter, only the empty state is shown; no posts are loaded and the course list
        // is not updated.
        if (chapter == null) {
            view.setToolbarTitle(null);
            view.hideShareButton();
            view.hideContentView();
            view.displayEmptyView();
        } else {
            view.setToolbarTitle(chapter.getTitle());
            view.displayShareButton();
            view.hideEmptyView();

            // Analytics need the discipline; without one, no page or view events are sent, but the
            // posts are still shown.
            disciplineCategory = lbContentDataSource.getParentDiscipline(chapter);
            if (disciplineCategory != null) {
                analyticsManager.sendPage(AnalyticsPage.COURSE, disciplineCategory.getTitle(), chapter.getTitle());

                // Chapters in a force-synced library book are tracked as NomadPlus content instead
                // of as a regular course view.
                if (this.libraryBookManager.isInForceSyncedLibraryBook(chapter)) {
                    AnalyticsUtils.trackNomadPlusContent(analyticsManager, AnalyticsAction.NOMAD_PLUS_VIEW_COURSE, chapter);
                } else {
                    AnalyticsUtils.trackViewCourseEvent(analyticsManager, disciplineCategory, chapter);
                }
            }

            List<Post> coursePosts = lbContentDataSource.getCategoryPostChildren(chapter);
            onGetCategoryPostChildrenCompleted(chapter, coursePosts);
        }

        // Runs for both branches; getFavoriteStatus returns early while parentCategory is null.
        getFavoriteStatus();
    }

    private void getFavoriteStatus() {
        if (parentCategory == null) {
            return;
        }

        // The stored flag decides whether onFavoriteButtonClicked adds or removes the favorite.
        onFavoriteStatusReceived(memberSyncedDatasource.isFavorite(parentCategory));
    }

    private void onGetCategoryPostChildrenCompleted(Category category, List<Post> coursePosts) {
        // && binds tighter than ||, so the result is true for a subscribed user with a single
        // configured product, or for a category with an app id whose vendor product the user is
        // subscribed to.
        this.isUserSubcribedToProductForLibraryBook = nomadPlusManager.isUserSubscribed() && nomadPlusManager.isSingleProductConfigured()
                || category.getAppId() != null && nomadPlusManager.isUserSubscribedToProduct(libraryBookManager.getProductVendorIdForCategory(category));
        this.postList = coursePosts;
        // postList is set first because isLocked may record a free try, and getSelectedPostId can
        // then fall back to the first post.
        view.displayCourseList(parentCategory, coursePosts, isLocked(category), nomadPlusManager.isSingleProductConfigured());
    }

    @Override
    public void onShareButtonClicked() {
        // Expects parentCategory to be loaded; the share app event below is sent only when a post
        // is selected.
        view.displayShareDialog(SharingType.COURSE, parentCategory.id(), parentCategory.getTitle());
        AnalyticsUtils.trackShareContentEvent(analyticsManager, this.contentDatasource, this.loginDatasource, parentCategory, AnalyticsConstants.STUDY_CONTENT_TYPE.COURSE);
        if (currentPost != null) {
            appEventsManager.trackAppEvent(appEventsManager.createShareAppEvent(currentPost.id(), SharingType.COURSE, parentCategory, disciplineCategory));
        }
    }

    private Favorite categoryToFavorite(Category category) {
        // Add and remove both build the favorite from the category id and the type "chapter".
        return Favorite.create(null, category.id(), "chapter");
    }

    @Override
    public void onCloseToolbarButtonClicked() {
        view.finishScreen();
    }

    @Override
    public void onFavoriteButtonClicked() {
        if (parentCategory == null) {
            return;
        }

        if (isFavorite) {
            memberSyncedDatasource.removeFavorite(categoryToFavorite(parentCategory));
        } else {
            memberSyncedDatasource.addFavorite(categoryToFavorite(parentCategory));
            AnalyticsUtils.trackFavoritesAddedEvent(analyticsManager, this.contentDatasource, parentCategory, AnalyticsConstants.STUDY_CONTENT_TYPE.COURSE);
        }
        // The flag flips at once, without waiting on the datasource, and the menu is redrawn to
        // show the new state.
        isFavorite = !isFavorite;
        view.refreshOptionMenu();
    }

    @Override
    public boolean isFavorite() {
        return isFavorite;
    }

    @Override
    public void onReportContentClicked() {
        // Ignored until the discipline, the chapter and a selected post are all known.
        if (disciplineCategory != null && parentCategory != null && currentPost != null) {
            view.openEmailToReportContent(disciplineCategory.getTitle(), parentCategory.getTitle(), currentPost.getTitle(), UserProfileUtils.extractUserInfoForReportingContent(loginDatasource));
        }
    }

    @Override
    public void setCurrentPostSelected(Post post) {
        // Before switching posts, an open view of the old post is closed under its own session id,
        // and a new id is made for the next post.
        if (this.currentPost != null) {
            if (LastAppEventSessionType.ENTER == lastAppEventSent) {
                appEventsManager.trackAppEvent(appEventsManager.createPostViewExitAppEvent(currentPost.id(), parentCategory, appEventSessionId));
                lastAppEventSent = LastAppEventSessionType.EXIT;
            }

            appEventSessionId = UUID.randomUUID().toString();
        }

        this.currentPost = post;
        // Trace: post A is open (ENTER) and post B is selected, so the exit for A goes out under
        // the old id, a new id is made, and the start for B is sent and marked ENTER.
        if (LastAppEventSessionType.ENTER != lastAppEventSent) {
            appEventsManager.trackAppEvent(appEventsManager.createPostViewStartAppEvent(currentPost.id(), parentCategory, disciplineCategory, appEventSessionId, appEventQuizSessionId, appEventQuestionId));
            lastAppEventSent = LastAppEventSessionType.ENTER;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaybackEvent(TTSPlaybackEvent playbackEvent) {
        // playback type 1 is tracked as a podcast start
        if (1 == playbackEvent.playbackType) {
            // Stored so the stop event pairs with this start, even if the selected post and its
            // session change before playback stops.
            lastPodcastStartedSessionId = appEventSessionId;
            appEventsManager.trackAppEvent(appEventsManager.createPodcastStartAppEvent(playbackEvent.id, parentCategory, disciplineCategory, appEventSessionId));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopEvent(TTSStopEvent stopEvent) {
        // Stops that come before any podcast start are ignored; the id is not cleared, so later
        // stops reuse the latest start's session.
        if (lastPodcastStartedSessionId != null) {
            appEventsManager.trackAppEvent(appEventsManager.createPodcastStoppedAppEvent(stopEvent.id, parentCategory, lastPodcastStartedSessionId));
        }
    }

    @Override
    public void onDestroy() {
        // Closes an open post view; lastAppEventSent is left as it is because the screen is
        // ending.
        if (currentPost != null && LastAppEventSessionType.ENTER == lastAppEventSent) {
            appEventsManager.trackAppEvent(appEventsManager.createPostViewExitAppEvent(currentPost.id(), parentCategory, appEventSessionId));
        }
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onActivityBecameForeground() {
        // Pairs with onActivityBecameBackground and reuses the same session id: enter, then
        // background sends an exit, then foreground sends a fresh start under that id.
        if (appEventSessionId != null && currentPost != null) {
            if (LastAppEventSessionType.ENTER != lastAppEventSent) {
                appEventsManager.trackAppEvent(appEventsManager.createPostViewStartAppEvent(currentPost.id(), parentCategory, disciplineCategory, appEventSessionId
                        , appEventQuizSessionId, appEventQuestionId));
            }
            lastAppEventSent = LastAppEventSessionType.ENTER;
        }
    }

    @Override
    public void onActivityBecameBackground() {
        // The exit is sent only if a start is open, and the state becomes EXIT so that the next
        // foreground sends a start.
        if (appEventSessionId != null && currentPost != null) {
            if (LastAppEventSessionType.ENTER == lastAppEventSent) {
                appEventsManager.trackAppEvent(appEventsManager.createPostViewExitAppEvent(currentPost.id(), parentCategory, appEventSessionId));
            }
            lastAppEventSent = LastAppEventSessionType.EXIT;
        }
    }

    @Override
    public void setFromQuestion(boolean fromQuestion, String questionId, String appEventQuizSessionId) {
        // Both ids are attached to every later post-view start event.
        this.appEventQuestionId = questionId;
        this.appEventQuizSessionId = appEventQuizSessionId;
    }

    private void onFavoriteStatusReceived(boolean isFavorite) {
        this.isFavorite = isFavorite;
        view.refreshOptionMenu();
    }

    /**
     * Reading the status has a side effect: UNLOCKED_NO_FIRST_TRY_YET records the selected post as
     * the free chapter consumed. Only LOCKED counts as locked.
     */
    private boolean isLocked(Category category) {
        ContentLockStatus lockStatus = this.contentLockedManager.getCourseLockedStatus(category);
        if(ContentLockStatus.UNLOCKED_NO_FIRST_TRY_YET == lockStatus){
            this.contentLockedManager.saveCourseChapterFreeConsumedId(category, getSelectedPostId());
        }
        return ContentLockStatus.LOCKED == lockStatus;
    }

    /**
     * Priority: the current post, then the preselected id, then the first post in the list, else
     * null.
     */
    private String getSelectedPostId() {
        if(this.currentPost != null)
            return this.currentPost.getId();
        if(this.preselectedPostId != null)
            return this.preselectedPostId;
        if(this.postList != null && !this.postList.isEmpty())
            return this.postList.get(0).getId();

        return null;
    }

    @Override
    public void onSubscribeToUnlockButtonClicked() {
        if (view != null) {
            // A single configured product sends the user to the NomadPlus tab; otherwise the
            // subscription page opens for this category's vendor product.
            if (nomadPlusManager.isSingleProductConfigured()) {
                view.redirectToNomadPlusTab();
            } else {
                view.openSubscriptionPage(libraryBookManager.getProductVendorIdForCategory(parentCategory));
            }
        }
    }

    @Override
    public void setPreselectedPostId(String preselectedPostId) {
        // Affects free-try recording only if set before the chapter loads and before any post is
        // selected.
        this.preselectedPostId = preselectedPostId;
    }

}
