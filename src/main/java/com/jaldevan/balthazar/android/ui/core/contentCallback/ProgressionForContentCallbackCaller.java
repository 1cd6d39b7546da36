package com.jaldevan.balthazar.android.ui.core.contentCallback;

import com.jaldevan.balthazar.android.core.model.content.progression.Progression;

/**
 * Receives the saved progression of a content once loaded.
 */
public interface ProgressionForContentCallbackCaller {

    void onGetProgressionForContentCompleted(Progression progression);
}
