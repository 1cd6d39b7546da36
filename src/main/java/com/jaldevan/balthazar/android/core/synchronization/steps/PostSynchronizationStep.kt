/*
 * Downloads the post list for the user's content selection and stores it under a library book id.
 * startStep first checks for a usable book, and fails without any request when root association is
 * not allowed, the stored book id is empty, and the current book id is either missing or equal to
 * the multi-app id. Otherwise it sends the book id, the segmentation flag and the adaptive flag to
 * getPostList, and the callback puts the result into the inherited contentList before reporting
 * completion. saveStep stores that list only when it is non-null.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import android.text.TextUtils
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContent
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContentType
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import timber.log.Timber

class PostSynchronizationStep : SimpleListSynchronizationStep<Post> {

    companion object {
        private val LOG_TAG = PostSynchronizationStep::class.java.simpleName
    }

    private val sharedPreferencesUtils: SharedPreferencesUtils
    private val storageManager: IStaticContentManager
    private val userContentToSync: UserSynchroContent
    private val isRootAssociationAllowedForContentSync:Boolean

    /**
     * Copied from userContentToSync at construction and used by saveStep as the storage key, while
     * startStep reads the current value separately into a local of the same name.
     */
    private var libraryBookId: String?


    constructor(
        listener: SynchronizationStepListener?,
        networkManager: NetworkManager?,
        storageManager: IStaticContentManager,
        sharedPreferencesUtils: SharedPreferencesUtils,
        userContentToSync: UserSynchroContent,
        isRootAssociationAllowedForContentSync:Boolean
    ) : super(listener, networkManager) {
        this.storageManager = storageManager
        this.userContentToSync = userContentToSync
        this.sharedPreferencesUtils = sharedPreferencesUtils
        this.isRootAssociationAllowedForContentSync = isRootAssociationAllowedForContentSync
        this.libraryBookId = userContentToSync.libraryBookId
    }

    override fun startStep() {
        log(LOG_TAG, "startStep")

        val libraryBookId = userContentToSync.libraryBookId
        val applySegmentation = userContentToSync.applySegmentation
        // Only the ADAPTIVE_CONTENT type sends adaptive as true.
        val isAdaptive = UserSynchroContentType.ADAPTIVE_CONTENT == userContentToSync.type

        // All three conditions must hold to fail: with root association disallowed, an empty
        // stored id and a null current id, the step fails, but a non-null current id that differs
        // from the multi-app id (ignoring case) goes ahead.
        if (!isRootAssociationAllowedForContentSync
            && TextUtils.isEmpty(this.libraryBookId)
            && (libraryBookId == null || libraryBookId.equals(sharedPreferencesUtils.getMultiAppId(), ignoreCase = true))) {
            // no valid associated or selected book
            Timber.w("no valid libraryBookId for /posts")
            // Fails with no error object and leaves contentList unchanged.
            dispatchStepFailed(null)

        } else {
            networkManager.getPostList(
                object : NetworkCallback<List<Post>?> {
                    override fun onSuccess(response: List<Post>?) {
                        // May be null, in which case saveStep skips storing.
                        contentList = response
                        dispatchStepCompleted()
                    }

                    override fun onError(error: Error?) {
                        dispatchStepFailed(error)
                    }
                },
                libraryBookId,
                applySegmentation,
                isAdaptive
            )
        }
    }

    override fun saveStep() {
        log(LOG_TAG, "saveStep")

        val contentList = this.contentList
        if (contentList != null) {
            // Keyed by the book id captured at construction, not by the value startStep read.
            storageManager.storePostList(contentList, libraryBookId, true)
        }
    }
}
