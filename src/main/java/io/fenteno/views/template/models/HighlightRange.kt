/*
 * Holds a pair of integers, start and end, that the generated adapter reads and writes under the
 * same names.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HighlightRange(
        @Json(name = "start")
        val start: Int,
        @Json(name = "end")
        val end: Int
)
