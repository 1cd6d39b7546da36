/*
 * Immutable coaching objective value with its label and weekly minutes.
 */
package com.jaldevan.balthazar.android.core.model.stats

data class CoachingObjective(
    val id: String,
    val value: String,
    val label: String,
    val minutesPerWeek: Int
)
