/*
 * Deserializes an ApiSponsorId from either a JSON object carrying id and name, or a bare value
 * taken as the id; any failure is logged and yields null instead of an exception.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorId
import com.jaldevan.balthazar.android.core.utils.TextUtils

import java.lang.reflect.Type

import timber.log.Timber

class ApiSponsorIdFasterDeserializer : JsonDeserializer<ApiSponsorId> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ApiSponsorId? {
        try {
            val achievement = ApiSponsorId()
            if (json.isJsonObject) {
                val jsonObject = json.asJsonObject
                achievement.id = jsonObject.getNullable("id")?.asString
                achievement.name = jsonObject.getNullable("name")?.asString
            } else if (!TextUtils.isEmpty(json.asString)) {
                achievement.id = json.asString
            }
            return achievement
        } catch (e: Exception) {
            Timber.e("Could not parse ApiSponsorId ")
        }
        return null
    }

}
