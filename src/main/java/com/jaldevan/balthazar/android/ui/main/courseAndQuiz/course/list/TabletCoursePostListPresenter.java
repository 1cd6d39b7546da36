/*
 * Tracks how long each course post is viewed in the tablet chapter list by sending paired enter
 * and exit app events that share a session id. lastAppEventSent records which of the two went out
 * last, so every path sends an exit only after an enter, and an enter only when no session is
 * open. Selecting a post closes the open session and opens a new one under a fresh UUID. Going to
 * the background and back closes and then reopens the same session id.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.list;

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;
import com.jaldevan.balthazar.android.utils.AppEventsManager;
import com.jaldevan.balthazar.android.utils.LastAppEventSessionType;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class TabletCoursePostListPresenter extends BasePresenter<TabletCoursePostListMvp.IView> implements TabletCoursePostListMvp.IPresenter {

    private Category parentCategory;

    private ILibraryBookContentDatasource contentDatasource;

    private AppEventsManager appEventsManager;
    private Post currentPost = null;
    private String appEventSessionId;
    /**
     * Null until the first enter event; any value other than ENTER means no session is open.
     */
    private LastAppEventSessionType lastAppEventSent = null;
    private String lastPodcastStartedSessionId = null;

    private Category disciplineCategory;

    public TabletCoursePostListPresenter(ILibraryBookContentDatasource contentDatasource, AppEventsManager appEventsManager) {
        this.contentDatasource = contentDatasource;
        this.appEventsManager = appEventsManager;

        // The first selected post's session uses this id; each later selection replaces it.
        this.appEventSessionId = UUID.randomUUID().toString();
    }

    @Override
    public void onPostClicked(int position, Post post) {
        if(view != null) {
            view.onPostChapterSelected(position, post);
        }

        //close current appEvent
        if(currentPost != null) {
            if(LastAppEventSessionType.ENTER == lastAppEventSent) {
                appEventsManager.trackAppEvent(appEventsManager.createPostViewExitAppEvent(currentPost.id(), parentCategory, appEventSessionId));
                lastAppEventSent = LastAppEventSessionType.EXIT;
            }

            //generate a new sessionId
            appEventSessionId = UUID.randomUUID().toString();
        }

        //start event for newly selected post
        currentPost = post;
        if(LastAppEventSessionType.ENTER != lastAppEventSent) {
            appEventsManager.trackAppEvent(appEventsManager.createPostViewStartAppEvent(currentPost.id(), parentCategory, disciplineCategory, appEventSessionId, null, null));
            lastAppEventSent = LastAppEventSessionType.ENTER;
        }
    }

    @Override
    public void loadCoursePosts(Category category, List<Post> postList) {
        // A null or empty list is ignored, which leaves the view empty and no post selected.
        if(postList != null && !postList.isEmpty()) {
            this.parentCategory = category;
            // The discipline is stored once here and attached to every later enter event.
            disciplineCategory = contentDatasource.getParentDiscipline(parentCategory);
            view.displayPostList(postList);
        }
    }

    @Override
    public void onActivityBecameForeground() {
        if(appEventSessionId != null && currentPost != null) {
            if (LastAppEventSessionType.ENTER != lastAppEventSent) {
                appEventsManager.trackAppEvent(appEventsManager.createPostViewStartAppEvent(currentPost.id(), parentCategory, disciplineCategory, appEventSessionId, null, null));
            }

            lastAppEventSent = LastAppEventSessionType.ENTER;
        }
    }

    @Override
    public void onActivityBecameBackground() {
        if(appEventSessionId != null && currentPost != null) {
            if (LastAppEventSessionType.ENTER == lastAppEventSent) {
                appEventsManager.trackAppEvent(appEventsManager.createPostViewExitAppEvent(currentPost.id(), parentCategory, appEventSessionId));
            }
            lastAppEventSent = LastAppEventSessionType.EXIT;
        }
    }

    @Override
    public void onViewDestroyed() {
        //close current appEvent
        if(currentPost != null) {
            // Only an open session is closed, so nothing is sent if the app already went to the
            // background.
            if (LastAppEventSessionType.ENTER == lastAppEventSent) {
                appEventsManager.trackAppEvent(appEventsManager.createPostViewExitAppEvent(currentPost.id(), parentCategory, appEventSessionId));
            }
        }
        //unregister to eventBus
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
