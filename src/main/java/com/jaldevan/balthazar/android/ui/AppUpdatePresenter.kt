/*
 * Runs the data migration off the UI thread and turns its boolean result into view calls. The
 * progress indicator is shown first. The migration then runs on dispatcherBackground, and back in
 * uiScope the progress is hidden before the screen either redirects or shows the error.
 */
package com.jaldevan.balthazar.android.ui

import com.jaldevan.balthazar.android.core.AppUpdateManager
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationService
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class AppUpdatePresenter(val appUpdateManager: AppUpdateManager,
                         private val synchronizationService: SynchronizationService)
    : BaseCoroutinePresenter<AppUpdateMvp.IView>(), AppUpdateMvp.IPresenter {

    override fun migrateData() {
        Timber.i("Migrate data...")
        doMigrateDataAsync()
    }

    private fun doMigrateDataAsync() {
        view?.toggleProgress(true)

        // uiScope is nullable; when it is null nothing is launched and no result is ever reported.
        uiScope?.launch {
            val isSuccess = withContext(dispatcherBackground) {
                appUpdateManager.migrateData()
            }

            // The view is read again after the suspension, so a view detached in the meantime
            // simply receives none of these calls.
            view?.toggleProgress(false)
            if (isSuccess) {
                view?.redirectToNextActivityAndFinish()
            } else {
                view?.displayMigrationError()
            }
        }
    }

    /**
     * Retry clears the synchronization marker instead of migrating again, so whatever runs after
     * the redirect treats synchronization as not yet done.
     */
    override fun onRetryButtonClicked() {
        synchronizationService.invalidateLastSynchronization()
        view?.redirectToNextActivityAndFinish()
    }
}
