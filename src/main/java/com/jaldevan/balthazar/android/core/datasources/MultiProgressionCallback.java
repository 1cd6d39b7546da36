package com.jaldevan.balthazar.android.core.datasources;

import com.jaldevan.balthazar.android.core.model.content.progression.Progression;
import com.jaldevan.balthazar.android.core.model.error.Error;

import java.util.List;

/**
 * Follows the sending of progressions, done in several batches.
 */
public interface MultiProgressionCallback {

    void onProgressionBatchSuccess(List<Progression> progressions);

    /**
     * Called for each failed batch; the other batches still go on, and onAllProgressionsProcessed
     * still follows.
     */
    void onProgressionBatchError(List<Progression> progressions, Error error);

    /**
     * Called once every batch got an answer, whether it succeeded or not.
     */
    void onAllProgressionsProcessed();
}
