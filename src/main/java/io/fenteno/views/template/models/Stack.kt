/*
 * A Component holding a list of child components, which is empty when the JSON omits it.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Stack(
    @Json(name = "components") val components: List<Component> = emptyList()
) : Component()
