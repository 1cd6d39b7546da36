/*
 * Sends locally queued favorite additions and removals to the server, one request per queued item,
 * and reports one result once every request has answered. startStep reads the queue, sets count to
 * its size, and issues an add or a remove call for each item according to its delete flag. Each
 * callback updates the local queue and then calls internalDispatch, which decrements count and
 * completes or fails the step when count reaches zero. An empty or missing queue completes the
 * step at once. Storage changes happen inside the callbacks, so saveStep does nothing.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiFavorite
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager
import com.jaldevan.balthazar.android.core.model.content.favorite.FavoriteToSynchronize
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener
import java.lang.ref.WeakReference
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class FavoriteToSynchronizeStep(
        listener: SynchronizationStepListener?,
        private val networkManager: NetworkManager,
        private val contentManager: IDynamicContentManager)
    : BaseSynchronizationStep(listener){

    private var itemsToSynchronizeList: List<FavoriteToSynchronize>? = null
    /**
     * Number of requests still waiting for an answer. It is set before any request is sent, so an
     * early callback cannot bring it to zero while other requests are still being issued.
     */
    private var count: Int = 0
    /**
     * Set by any transport failure. Once set, the final dispatch reports failure even if every
     * other item succeeded.
     */
    private var hadAnError: Boolean = false

    override fun startStep() {
        itemsToSynchronizeList = contentManager.getFavoriteToSynchronizeList()
        if (itemsToSynchronizeList != null && !itemsToSynchronizeList!!.isEmpty()) {
            this@FavoriteToSynchronizeStep.count = itemsToSynchronizeList!!.size
            for (synchronize in itemsToSynchronizeList!!) {
                if (!synchronize.delete) {
                    networkManager.addFavorite(synchronize, AddFavoriteNetworkCallback(this@FavoriteToSynchronizeStep, synchronize))
                } else {
                    networkManager.removeFavorite(synchronize, RemoveFavoriteNetworkCallback(this@FavoriteToSynchronizeStep, synchronize))
                }
            }
        } else {
            dispatchStepCompleted()
        }
    }

    override fun saveStep() {
        //Saving is already done with contentManager along the way to keep track
    }

    private fun internalDispatch() {
        // Example: three queued items give count 3. The third answer, in any order, brings it to 0
        // and triggers the single dispatch.
        count--
        if (count <= 0) {
            if (hadAnError) {
                dispatchStepFailed(null)
            } else {
                dispatchStepCompleted()
            }
        }
    }

    private fun onRemoveFavoriteSuccess(item: FavoriteToSynchronize) {
        contentManager.removeFavoriteToSynchronize(item.contextId, item.contentType)
        internalDispatch()
    }

    /**
     * A non-successful HTTP response still removes the queued item, so the item is not retried. A
     * transport failure leaves the item queued.
     */
    private fun onRemoveFavoriteAbort(item: FavoriteToSynchronize) {
        contentManager.removeFavoriteToSynchronize(item.contextId, item.contentType)
        internalDispatch()
    }

    private fun onRemoveFavoriteError() {
        hadAnError = true
        internalDispatch()
    }

    /**
     * Stores the id returned by the server through updateFavoriteId. It then drops the queued
     * entry, using the context id and content type taken from the server's response rather than
     * from the queued item.
     */
    private fun onAddFavoriteSuccess(item: ApiFavorite?) {
        contentManager.updateFavoriteId(item)
        contentManager.removeFavoriteToSynchronize(item!!.contextId, item.contentType)
        internalDispatch()
    }

    private fun onAddFavoriteAbort(item: FavoriteToSynchronize) {
        contentManager.removeFavoriteToSynchronize(item.contextId, item.contentType)
        internalDispatch()
    }

    private fun onAddFavoriteError() {
        hadAnError = true
        internalDispatch()
    }

    private class AddFavoriteNetworkCallback(caller: FavoriteToSynchronizeStep,
                                             private val item: FavoriteToSynchronize)
        : Callback<ApiFavorite> {

        /**
         * Held weakly so that a pending request does not keep the step alive. If the step has been
         * collected, the answer is ignored, and neither the queue nor count changes.
         */
        private val callerWeak: WeakReference<FavoriteToSynchronizeStep> = WeakReference(caller)

        override fun onResponse(call: Call<ApiFavorite>, response: Response<ApiFavorite>) {
            val caller = callerWeak.get()
            if (caller != null) {
                if (!response.isSuccessful) {
                    caller.onAddFavoriteAbort(item)
                }else {
                    caller.onAddFavoriteSuccess(response.body())
                }
            }
        }

        /**
         * Transport failure: the item stays queued and the step is marked as failed.
         */
        override fun onFailure(call: Call<ApiFavorite>, t: Throwable) {
            val caller = callerWeak.get()
            if (caller != null) {
                caller.onAddFavoriteError()
            }
        }
    }

    private class RemoveFavoriteNetworkCallback(caller: FavoriteToSynchronizeStep,
                                                private val item: FavoriteToSynchronize)
        : Callback<Void> {

        private val callerWeak: WeakReference<FavoriteToSynchronizeStep> = WeakReference(caller)

        override fun onResponse(call: Call<Void>, response: Response<Void>) {
            val caller = callerWeak.get()
            if (caller != null) {
                if (!response.isSuccessful) {
                    caller.onRemoveFavoriteAbort(item)
                }else {
                    caller.onRemoveFavoriteSuccess(item)
                }
            }
        }

        override fun onFailure(call: Call<Void>, t: Throwable) {
            val caller = callerWeak.get()
            if (caller != null) {
                caller.onRemoveFavoriteError()
            }
        }
    }

}
