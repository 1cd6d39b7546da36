// Stand-in for the purchase SDK (io.fenteno.network): the price details sent with a purchase tap.
package io.fenteno.network

data class ProductProperty(
    val price: Double?,
    val currency: String?,
    val introductoryPrice: Double?,
    val introductoryPeriod: String?,
    val introductoryDuration: Int?,
    val introductoryCycles: Int?,
    val storeProductId: String?,
    val vendorId: String?
)
