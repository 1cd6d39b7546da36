/*
 * A Component subtype that adds no properties, and Moshi generates its JSON adapter.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Loader : Component()
