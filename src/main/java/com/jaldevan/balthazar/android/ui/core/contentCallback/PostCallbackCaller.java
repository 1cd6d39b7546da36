package com.jaldevan.balthazar.android.ui.core.contentCallback;

import com.jaldevan.balthazar.android.core.model.content.Post;

/**
 * Receives a course post once loaded, null when not found.
 */
public interface PostCallbackCaller {

    void onGetCourseCompleted(Post post);
}
