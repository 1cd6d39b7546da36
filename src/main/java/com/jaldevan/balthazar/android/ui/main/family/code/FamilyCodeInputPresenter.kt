/*
 * Loads the family's invitation code length on a background dispatcher and passes it to the view.
 * On a join click it tracks an event, shows progress and asks the family manager to join with the
 * code. After a successful join it stops any running synchronization, waits, then starts a full
 * app synchronization with itself as the callback, and relays progress, completion and failure to
 * the view. Whenever the view is null, that update is dropped.
 */
package com.jaldevan.balthazar.android.ui.main.family.code

import android.os.Handler
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.synchronization.ISynchronizationCallback
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationService
import com.jaldevan.balthazar.android.core.user.IFamilyManager
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.utils.AppEventsManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FamilyCodeInputPresenter(internal val familyManager: IFamilyManager,
                               private val userSessionManager: UserSessionManager,
                               private val appEventsManager: AppEventsManager,
                               private val synchronizationService: SynchronizationService,
                               private val libraryBookManager: LibraryBookManager) : BaseCoroutinePresenter<FamilyCodeInputMvp.IView>(), FamilyCodeInputMvp.IPresenter, ISynchronizationCallback {

    override fun loadConfiguration() {
        uiScope?.launch {
            val family = withContext(dispatcherBackground) {
                familyManager.getFamilyInformation(false)
            }
            // If the family information is null, setCodeLength is never called and the code view
            // stays uninitialized.
            if(family != null) {
                view?.setCodeLength(family.invitationCodeLength)
            }
        }
    }

    override fun onJoinButtonClicked(code: String) {
        // The event is tracked only when an access type is known; the join itself goes ahead
        // either way.
        userSessionManager.userAccessType?.let {
            appEventsManager.trackAppEvent(appEventsManager.createFamilyJoinClickedEvent(it))
        }

        view?.showProgress()

        familyManager.joinFamily(code, object: NetworkCallback<Void> {

            override fun onSuccess(response: Void?) {
                onFamilyJoined()
            }

            override fun onError(error: Error) {
                view?.displayError(error)
            }
        })
    }

    private fun onFamilyJoined() {
        // Wait before starting the new synchro when a running one had to be stopped
        val isSyncStopped = synchronizationService.stopCurrentSynchronizationBeforeNewSynchronization()
        // The 2000 ms wait applies only when a running synchronization was stopped. Otherwise the
        // delay is 0, but the call is still posted and runs on a later loop pass.
        val delay = if(isSyncStopped) {
            2000L
        } else {
            0L
        }
        // A Handler built with no arguments uses the calling thread's looper, so doStartSynchro
        // runs on the thread that delivered onSuccess.
        val handler = Handler()
        handler.postDelayed({
            doStartSynchro()
        }, delay)
    }

    private fun doStartSynchro() {
        view?.toggleSynchronizationDialog(true)
        // Passing this presenter as the callback routes the results to the three overrides below.
        synchronizationService.startFullAppSynchronization(libraryBookManager.getUserContentToSyncFilterAdded(true), false, this)
    }

    // Synchronization

    override fun onSynchronizationProgressChanged(progressPercentage: Int) {
        view?.displaySynchronizationProgress(progressPercentage)
    }

    override fun onSynchronizationCompleted() {
        // The dialog is dismissed before success is reported, so the host continues without it on
        // screen.
        view?.toggleSynchronizationDialog(false)
        view?.displayFamilyListAfterSuccess()
    }

    override fun onSynchronizationFailed(error: Error?) {
        view?.toggleSynchronizationDialog(false)
        view?.displaySynchronizationError(error)
    }
}
