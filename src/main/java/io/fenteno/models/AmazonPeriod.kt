package io.fenteno.models

/**
 * A subscription period as the Amazon store gives it.
 */
data class AmazonPeriod(val period: String? = null)
