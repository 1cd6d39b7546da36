package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Text with {{...}} price placeholders filled from the plan; introText replaces text when the plan
 * has an introductory price or a free trial.
 */
@JsonClass(generateAdapter = true)
data class Label(
    @Json(name = "text") val text: String? = null,
    @Json(name = "intro_price_text") val introText: String? = null,
    @Json(name = "plan_vendor_id") val planVendorId: String? = null,
    @Json(name = "highlights") val highlights: List<Highlight>? = null
) : Component()
