/*
 * Stores a list fetched from the network for a synchronization step and reports the outcome to the
 * step listener. The nested callback holds the step through a weak reference and forwards success,
 * not-modified and error results to the step's private handlers. If the step has already been
 * collected, the result is silently dropped. A success stores the list and then dispatches
 * completion. Not-modified dispatches completion and leaves the stored list untouched. An error
 * dispatches failure with the received Error, and saving does nothing at this level.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps;

import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager;
import com.jaldevan.balthazar.android.core.datasources.network.SynchronizationDataNetworkCallback;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.DataCallType;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Simple list synchronization step
 *
 * @param <T> API model class
 */
public abstract class SimpleListSynchronizationStep<T> extends BaseSynchronizationStep {

    final NetworkManager networkManager;

    /**
     * Keeps its previous value, which is null if no list was ever received, when the server
     * answers that the content is not modified.
     */
    List<T> contentList;

    SimpleListSynchronizationStep(SynchronizationStepListener stepListener, NetworkManager networkManager) {
        super(stepListener);
        this.networkManager = networkManager;
    }

    @Override
    public void saveStep() { }

    private void onListRetrieved(List<T> contentList) {
        // The list is stored before completion is dispatched, so a listener reacting to completion
        // already sees the new content.
        this.contentList = contentList;
        dispatchStepCompleted();
    }

    private void onListNotModified() { dispatchStepCompleted(); }

    private void onListError(Error error) {
        dispatchStepFailed(error);
    }

    static class SimpleListNetworkCallback<T> implements SynchronizationDataNetworkCallback<List<T>> {

        /**
         * The weak reference lets a pending request finish without keeping a discarded step alive;
         * every callback checks for null before forwarding.
         */
        private final WeakReference<? extends SimpleListSynchronizationStep> callerWeak;

        SimpleListNetworkCallback(SimpleListSynchronizationStep caller) { this.callerWeak = new WeakReference<>(caller); }

        @Override
        public void onSuccess(List<T> contentListValue) {
            // Delegates with a null key and call type, which the four-argument overload ignores
            // anyway.
            onSuccess(contentListValue, null, null);
        }

        @Override
        public void onContentNotModified() {
            SimpleListSynchronizationStep caller = callerWeak.get();
            if (caller != null) caller.onListNotModified();
        }

        @Override
        public void onError(Error error) {
            SimpleListSynchronizationStep caller = callerWeak.get();
            if (caller != null) caller.onListError(error);
        }

        @Override
        public void onSuccess(List<T> contentListValue, String contentKey, DataCallType contentDataCallType) {
            SimpleListSynchronizationStep caller = callerWeak.get();
            if (caller != null) caller.onListRetrieved(contentListValue);
        }
    }
}
