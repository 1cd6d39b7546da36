package io.fenteno.views.template.models

import io.fenteno.ext.ActionType

/**
 * What a tap does, with the plan, presentation or URL it targets.
 */
data class Action(
    val type: ActionType? = null,
    val planVendorId: String? = null,
    val presentationVendorId: String? = null,
    val url: String? = null,
    val title: String? = null
)
