/*
 * Parcelable data for one bar chart: a periodicity, integer y and goal lists, date x values, an
 * average, and the weekly objective in minutes with its label. Every field has a default, so an
 * empty result can be built without arguments.
 */
package com.jaldevan.balthazar.android.ui.main.coaching

import android.os.Parcelable
import com.jaldevan.balthazar.android.core.stats.EnumStatPeriodicity
import kotlinx.parcelize.Parcelize
import java.util.Date

@Parcelize
class CoachingStatsResult(var periodicity: EnumStatPeriodicity = EnumStatPeriodicity.MONTH,
                          var yValues: MutableList<Int> = mutableListOf(),
                          var goalValues: MutableList<Int> = mutableListOf(),
                          var xValues : MutableList<Date> = mutableListOf(),
                          var average: Float = 0f,
                          var currentObjectiveMinutesPerWeek: Int = 0,
                          var currentObjectiveLabel : String = "") : Parcelable
