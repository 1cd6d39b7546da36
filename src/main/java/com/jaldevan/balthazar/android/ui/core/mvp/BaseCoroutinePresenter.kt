/*
 * Adds coroutine handling to the shared presenter base. Attaching a view creates a new Job and a
 * main-thread scope tied to it, and detaching cancels that Job so work started in uiScope stops
 * with the view. awaitCallback turns a ContentCallback request into a suspending call.
 */
package com.jaldevan.balthazar.android.ui.core.mvp

import com.jaldevan.balthazar.android.core.datasources.ContentCallback
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Base Presenter shared for all the App with coroutines management added
 */
abstract class BaseCoroutinePresenter<T : Mvp.IView> : BasePresenter<T>() {

	val dispatcherBackground: CoroutineDispatcher = Dispatchers.IO
	open var job: Job? = null
	open var uiScope: CoroutineScope? = null

	override fun attachView(view: T) {
		super.attachView(view)
		job = Job()
		uiScope = CoroutineScope(Dispatchers.Main + job!!)
	}

	override fun detachView() {
		job?.cancel()
		super.detachView()
	}


	suspend fun <T> awaitCallback(block: (ContentCallback<T>) -> Unit): T =
		suspendCancellableCoroutine { continuation ->
			val callback = object : ContentCallback<T> {
				override fun onContentRetrieved(result: T?) {
					if (continuation.isActive) {
						// A null result is cast to T and resumed as it is. The isActive check
						// skips resuming once the coroutine has been cancelled.
						continuation.resume(result as T, onCancellation = null)
					}
				}
			}
			block.invoke(callback)
		}

}
