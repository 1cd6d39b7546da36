/*
 * A synchronization step that completes immediately in startStep and does its work in saveStep.
 * There it calls updateCourseAndQuizAvailabilityForCategories for the library book, but only when
 * the storage manager is a DBContentManager. Any other manager, or a null one, makes saveStep do
 * nothing.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.DBContentManager
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener

class ContentDatabaseCleaningStep(
    listener: SynchronizationStepListener?,
    private val libraryBookId: String?,
    private val databaseContentManager: IStaticContentManager?
) : BaseSynchronizationStep(listener) {

    override fun startStep() {
        dispatchStepCompleted()
    }

    override fun saveStep() {
        (databaseContentManager as? DBContentManager)?.updateCourseAndQuizAvailabilityForCategories(libraryBookId)
    }
}
