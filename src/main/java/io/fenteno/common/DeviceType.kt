/*
 * Reports "TV" when the UI mode manager says television, else "mobile"; the other forms delegate
 * to the extension, and the JvmNames keep their JVM signatures apart.
 */
package io.fenteno.common

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

/**
 * "TV" on a television, else "mobile".
 */
fun Context.getDeviceType(): String =
    if ((getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) "TV" else "mobile"

@JvmName("getDeviceTypeOf")
fun getDeviceType(context: Context): String = context.getDeviceType()

val Context.deviceType: String
    @JvmName("deviceTypeOf") get() = getDeviceType()

/**
 * Compares with the exact string that getDeviceType returns.
 */
fun Context.isTV(): Boolean = getDeviceType() == "TV"

fun plyString(context: Context, resId: Int): String = context.getString(resId)
