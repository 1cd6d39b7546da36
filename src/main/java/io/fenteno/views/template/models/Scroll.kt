/*
 * A component wrapping one child Component, read from the component key, with a direction that
 * defaults to vertical when absent.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.fenteno.ext.Direction

@JsonClass(generateAdapter = true)
data class Scroll(
    @Json(name = "component") val child: Component,
    @Json(name = "direction") val direction: Direction? = Direction.vertical,
) : Component()
