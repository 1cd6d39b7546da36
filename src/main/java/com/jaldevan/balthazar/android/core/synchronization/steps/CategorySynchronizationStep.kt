/*
 * Downloads the category list for the user's library book and stores it in static storage.
 * startStep first checks that the book id allows the request. A success fills contentList and
 * completes the step, while a refused id or a network error fails it. saveStep runs the parent's
 * save, then stores contentList with true against the id captured at construction.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import android.text.TextUtils
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContent
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContentType
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import timber.log.Timber

class CategorySynchronizationStep(
    listener: SynchronizationStepListener?,
    networkManager: NetworkManager?,
    private val storageManager: IStaticContentManager,
    private val sharedPreferencesUtils: SharedPreferencesUtils,
    private val userSynchroContent: UserSynchroContent,
    private val isRootAssociationAllowedForContentSync: Boolean
) : SimpleListSynchronizationStep<Category>(listener, networkManager) {
    /**
     * Captured from userSynchroContent when the step is built and used only by saveStep. startStep
     * reads the id again into a local variable of the same name.
     */
    private var libraryBookId: String? = userSynchroContent.libraryBookId

    companion object {
        private val LOG_TAG = CategorySynchronizationStep::class.java.simpleName
    }

    override fun startStep() {
        val libraryBookId = userSynchroContent.libraryBookId
        val applySegmentation = userSynchroContent.applySegmentation
        // The request is adaptive only for the ADAPTIVE_CONTENT synchro type.
        val isAdaptive = UserSynchroContentType.ADAPTIVE_CONTENT == userSynchroContent.type

        log(LOG_TAG, "startStep")
        // Fails without a request only when root association is disallowed, the id is null or
        // empty, and it is also null or equal to the multi-app id ignoring case. A non-empty id,
        // or an allowed root association, always goes to the network.
        if (!isRootAssociationAllowedForContentSync
                && TextUtils.isEmpty(libraryBookId)
                && (libraryBookId == null || libraryBookId.equals(sharedPreferencesUtils.multiAppId, ignoreCase = true))) {
            Timber.w("no valid libraryBookId for /categories")
            dispatchStepFailed(null)
        } else {
            networkManager.getCategoryList(object : NetworkCallback<List<Category>?> {
                override fun onSuccess(response: List<Category>?) {
                    contentList = response
                    dispatchStepCompleted()
                }

                override fun onError(error: Error?) {
                    dispatchStepFailed(error)
                }
            }, libraryBookId, applySegmentation, isAdaptive)
        }
    }

    override fun saveStep() {
        log(LOG_TAG, "saveStep")
        super.saveStep()

        contentList?.let {
            storageManager.storeCategoryList(it, libraryBookId, true)
        }
    }
}
