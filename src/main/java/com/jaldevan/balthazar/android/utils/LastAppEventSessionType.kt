/*
 * Two values, ENTER and EXIT, naming the last app event session type.
 */
package com.jaldevan.balthazar.android.utils

enum class LastAppEventSessionType {
    ENTER, EXIT
}
