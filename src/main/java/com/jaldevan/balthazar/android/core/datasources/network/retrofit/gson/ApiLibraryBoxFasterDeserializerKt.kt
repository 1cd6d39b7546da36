/*
 * Adds getNullable to Gson objects, folding an absent key and an explicit JSON null into Kotlin
 * null so callers can chain ?. for both.
 */
@file:JvmName("ApiLibraryBoxFasterDeserializerKt")

package com.jaldevan.balthazar.android.core.datasources.network.retrofit.gson

import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun JsonObject.getNullable(key: String): JsonElement? {
    val jsonElement = this[key]
    return if (jsonElement == null || jsonElement.isJsonNull)
        null
    else jsonElement
}
