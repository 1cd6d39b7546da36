// Stand-in for the purchase SDK's core (io.fenteno): its log, to Logcat.
package io.fenteno.ext

import android.util.Log

object PLYLogger {
    var level = LogLevel.WARN

    fun w(message: String) {
        if (level <= LogLevel.WARN) Log.w("Fenteno", message)
    }

    fun e(message: String, error: Throwable? = null) {
        Log.e("Fenteno", message, error)
    }
}
