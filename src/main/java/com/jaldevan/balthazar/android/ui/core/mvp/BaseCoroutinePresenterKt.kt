@file:JvmName("BaseCoroutinePresenterKt")

package com.jaldevan.balthazar.android.ui.core.mvp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Runs the given function in a coroutine on the IO dispatcher, so callers don't have to repeat the dispatcher
 */
fun <T> CoroutineScope.asyncIO(
	ioFun: () -> T
): Deferred<T> = async(Dispatchers.IO) {
	// Blocking work runs on the IO pool; the Deferred rethrows any exception from ioFun when
	// awaited.
	ioFun()
}
