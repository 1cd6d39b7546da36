// Stand-in for the purchase SDK's models (io.fenteno.models): a purchase page and its template
// root.
package io.fenteno.models

import io.fenteno.views.template.models.Component

data class PLYPresentation(
    val id: String,
    val vendorId: String? = null,
    val root: Component? = null,
    val backgroundColor: String? = null,
    val isCloseButtonVisible: Boolean? = true,
    val closeButtonColor: String? = null,
    val defaultPlanVendorId: String? = null,
    val defaultPresentationVendorId: String? = null
)
