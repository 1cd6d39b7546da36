/*
 * RxJava Boolean observer that ignores subscription, emitted values and completion, and only logs
 * a fixed message when the stream errors.
 */
package com.jaldevan.balthazar.android.utils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import timber.log.Timber

internal class SyncPendingAppEventsObserver : Observer<Boolean> {

    override fun onSubscribe(disposable: Disposable) {
    }

    override fun onNext(progress: Boolean) {
    }

    override fun onError(e: Throwable) {
        Timber.e("Error saving day stats")
    }

    override fun onComplete() {
    }

}
