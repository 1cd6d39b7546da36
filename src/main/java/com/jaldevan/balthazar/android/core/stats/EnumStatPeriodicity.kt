package com.jaldevan.balthazar.android.core.stats

/**
 * Period over which coaching stats are grouped.
 */
enum class EnumStatPeriodicity {
    DAY,
    WEEK,
    MONTH
}
