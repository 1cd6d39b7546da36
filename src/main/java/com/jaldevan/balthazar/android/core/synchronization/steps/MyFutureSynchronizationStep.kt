/*
 * Fetches the "my future" content during synchronization, holds it in memory until saveStep, then
 * stores it and derives sponsor values into shared preferences. startStep resets the sponsor flag
 * and sets the wished-domains sponsor count to -1 before the request, so a failed run leaves those
 * reset values in place. A non-null response is kept in myFutureResponse and the step reports
 * completion, while a null response or a network error reports failure. saveStep depends on a
 * successful startStep and does nothing otherwise.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture.ApiMyFuture
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils

class MyFutureSynchronizationStep(
    listener: SynchronizationStepListener?,
    private val networkManager: NetworkManager,
    private val staticContentManager: IStaticContentManager,
    private val sharedPreferencesUtils: SharedPreferencesUtils
) : BaseSynchronizationStep(listener), ISynchronizationStep {

    /**
     * Set only from a non-null successful response, and read only by saveStep.
     */
    private var myFutureResponse: ApiMyFuture? = null

    override fun startStep() {
        sharedPreferencesUtils.resetHasSponsorInfos()
        sharedPreferencesUtils.sponsorsInWishedDomainsCount = -1
        networkManager.getMyFuture(object : NetworkCallback<ApiMyFuture?> {
            override fun onSuccess(response: ApiMyFuture?) {
                // A null body counts as a failure, reported with no error object.
                if (response != null) {
                    myFutureResponse = response
                    dispatchStepCompleted()
                } else {
                    dispatchStepFailed(null)
                }
            }

            override fun onError(error: Error?) {
                dispatchStepFailed(error)
            }
        })
    }

    override fun saveStep() {
        val response = myFutureResponse
        if (response != null) {
            // Stored first because the sponsor values below are read back from
            // staticContentManager, not taken from response.
            staticContentManager.storeMyFuture(response)
            // compute "has sponsors" and "number of different sponsors"
            try {
                // If anything in this block throws, the remaining preference writes are skipped
                // and keep whatever startStep reset them to, while the content stays stored.
                val sponsorsMap = staticContentManager.sponsorsMap
                // A null map and an empty map both give false.
                val hasSponsors = sponsorsMap != null && sponsorsMap.isNotEmpty()
                sharedPreferencesUtils.setHasSponsorInfos(hasSponsors)

                val myFuture = staticContentManager.readMyFuture()
                // Takes the first descendant box flagged as the wished-domains root, or null if
                // the stored content or its boxes are missing.
                val wishedDomainsBox = myFuture
                    ?.boxesChildrenDescendants
                    ?.firstOrNull { it.matchMyWishedDomainsRootBox }

                // Counts each sponsor id once, so ids a, a, b give 2, and gives -1, the same value
                // startStep reset, when there is no such box or no sponsor list.
                val sponsorCountInWishedDomains = wishedDomainsBox
                    ?.sponsorChildrenDescendants
                    ?.distinctBy { it.id() }
                    ?.size ?: -1

                sharedPreferencesUtils.setSponsorsInWishedDomainsCount(sponsorCountInWishedDomains)

            } catch (e: Exception) {
                //intentionnal
            }
        }
    }
}
