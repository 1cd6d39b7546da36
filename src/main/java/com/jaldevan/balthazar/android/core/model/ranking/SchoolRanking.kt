/*
 * Holds a school's name with its accumulated study time for one ranking entry.
 */
package com.jaldevan.balthazar.android.core.model.ranking

data class SchoolRanking (
    val schoolName: String,
    val studyTime: Long
)
