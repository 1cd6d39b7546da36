/*
 * Fetches the quiz list for the content the user is synchronizing, keeps it in memory, and writes
 * it to static storage when saveStep runs. startStep resets the pending-request counter and checks
 * that a usable library book id exists unless root association is allowed. It then sends one
 * network request: success stores the response and counts down to progress and completion, while
 * an error fails the step. saveStep should follow a completed startStep, since it only stores a
 * non-null result.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import android.text.TextUtils
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuiz
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContent
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContentType
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import timber.log.Timber

/**
 * Optimized synchronization step for fetching all quizzes.
 * It only handles quizzes.
 */
class QuizSynchronizationOptimizedStep(listener: SynchronizationStepListener?,
                                       private val networkManager: NetworkManager, private val storageManager: IStaticContentManager, private val sharedPreferenceUtils: SharedPreferencesUtils,
                                       private val userContentToSync: UserSynchroContent, private val isRootAssociationAllowedForContentSync: Boolean) : BaseSynchronizationStep(listener) {

    /**
     * Number of network requests still pending. startStep resets it to API_CALL_COUNT and
     * onApiCallCompleted decrements it.
     */
    private var apiCallCount: Int = 0

    // API results
    private var quizList: List<ApiQuiz>? = null

    /**
     * Captured from userContentToSync at construction. The guard in startStep tests it for
     * emptiness, and saveStep uses it as the storage key.
     */
    private var libraryBookId: String? = null

    init {
        libraryBookId = userContentToSync.libraryBookId
    }

    override fun startStep() {
        log(LOG_TAG, "startStep")
        apiCallCount = API_CALL_COUNT
        var libraryBookId = userContentToSync.libraryBookId
        val applySegmentation = userContentToSync.applySegmentation
        val isAdaptive = UserSynchroContentType.ADAPTIVE_CONTENT == userContentToSync.type
        // Fails without any request when root association is not allowed, the captured id is
        // empty, and the current id is either null or equal to the multi-app id, ignoring case.
        // For example, a null id fails the step here with a null error.
        if (!isRootAssociationAllowedForContentSync &&
                TextUtils.isEmpty(this.libraryBookId) &&
                (libraryBookId == null || libraryBookId.equals(sharedPreferenceUtils.multiAppId, ignoreCase = true))) {
            Timber.w("no valid libraryBookId for /quizzes")
            dispatchStepFailed(null)
            return
        }

        // Sends the id read in this call, not the captured field, together with the segmentation
        // and adaptive flags taken from the synchronized content.
        networkManager.getQuizListSynchro(object : NetworkCallback<List<ApiQuiz>> {
            override fun onSuccess(response: List<ApiQuiz>?) {
                this@QuizSynchronizationOptimizedStep.quizList = response
                onApiCallCompleted()
            }

            override fun onError(error: Error) {
                dispatchStepFailed(error)
            }
        }, libraryBookId, applySegmentation, isAdaptive)

    }

    override fun saveStep() {
        log(LOG_TAG, "saveStep")

        val quizList = this.quizList
        if (quizList != null) {
            storageManager.storeApiQuizList(quizList, libraryBookId, true)
        }

        log(LOG_TAG, "saveStep end")
    }

    private fun onApiCallCompleted() {
        apiCallCount--
        dispatchProgressChanged((API_CALL_COUNT - apiCallCount) * 100 / API_CALL_COUNT)
        if (apiCallCount == 0) {
            dispatchStepCompleted()
        }
    }

    companion object {

        private val LOG_TAG = QuizSynchronizationOptimizedStep::class.java.simpleName
        /**
         * Number of successful responses the step waits for before it reports completion.
         */
        private const val API_CALL_COUNT = 1
    }

}
