/*
 * Left-pads a nullable string with zeros, so "7" padded to 3 becomes "007". Null or empty input
 * comes back as an empty string.
 */
@file:JvmName("StringUtils")
@file:JvmMultifileClass

package com.jaldevan.balthazar.android.utils

import android.text.TextUtils

import timber.log.Timber

fun String?.padWithLeftZeros(length: Int): String {
    return try {
        if (!TextUtils.isEmpty(this)) {
            this?.padStart(length, '0') ?: ""
        } else {
            this ?: ""
        }
    } catch (e: Exception) {
        // padStart throws on a negative length, so that case ends up here and returns the input
        // unpadded.
        Timber.e("Error padding left zeros")
        this ?: ""
    }
}
