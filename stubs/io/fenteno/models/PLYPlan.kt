// Stand-in for the purchase SDK's models (io.fenteno.models): products, their plans and
// subscriptions, with plain price texts (there is never a store product here).
package io.fenteno.models

import android.content.Context
import java.text.DateFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Date

data class PLYProduct(val vendorId: String, val plans: List<PLYPlan> = emptyList())

data class PLYSubscription(val plan: PLYPlan, val data: PLYSubscriptionData? = null)

data class PLYSubscriptionData(val renewalDate: Date?) {
    fun getFormattedRenewalDate(context: Context): String? = renewalDate?.let { DateFormat.getDateInstance().format(it) }
}

/**
 * periodDays is the billing period; an introductory offer has its own price, period and cycles, a
 * free trial only its duration in days.
 */
data class PLYPlan(
    val id: String,
    val vendorId: String? = null,
    val store_product_id: String? = null,
    val price: Double? = null,
    val priceCurrency: String? = null,
    val periodDays: Int? = null,
    val introPrice: Double? = null,
    val introPeriodDays: Int? = null,
    val introCycles: Int? = null,
    val trialDays: Int? = null,
    val storeProduct: Any? = null
) {
    fun hasIntroductoryPrice() = introPrice != null
    fun hasFreeTrial() = (trialDays ?: 0) > 0
    fun introductoryPrice() = introPrice
    fun introductoryPeriod() = introPeriodDays?.let { "P${it}D" }
    fun introductoryDuration() = introPeriodDays?.let { it * (introCycles ?: 1) }
    fun introductoryCycles() = introCycles

    private fun money(amount: Double?): String = amount?.let {
        NumberFormat.getCurrencyInstance().apply { priceCurrency?.let { code -> currency = Currency.getInstance(code) } }.format(it)
    } ?: "-"

    private fun days(count: Int?): String = count?.let { "$it days" } ?: "-"

    private fun perDays(days: Int): String = price?.let { p -> periodDays?.takeIf { it > 0 }?.let { money(p * days / it) } } ?: "-"

    fun localizedPrice() = money(price)
    fun localizedPeriod() = days(periodDays)
    fun localizedFullPrice() = "${localizedPrice()} / ${localizedPeriod()}"
    fun localizedIntroductoryPrice() = money(introPrice)
    fun localizedIntroductoryPeriod() = days(introPeriodDays)
    fun localizedIntroductoryDuration() = days(introductoryDuration())
    fun localizedFullIntroductoryPrice() = "${localizedIntroductoryPrice()} / ${localizedIntroductoryPeriod()}"
    fun localizedTrialDuration() = days(trialDays)
    fun dailyEquivalentPrice() = perDays(1)
    fun weeklyEquivalentPrice() = perDays(7)
    fun monthlyEquivalentPrice() = perDays(30)
    fun yearlyEquivalentPrice() = perDays(365)
}
