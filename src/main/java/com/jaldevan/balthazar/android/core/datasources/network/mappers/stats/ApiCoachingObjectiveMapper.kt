/*
 * Turns a network ApiCoachingObjective into a domain CoachingObjective, moving name into label and
 * copying the other fields unchanged.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.stats

import com.jaldevan.balthazar.android.core.datasources.network.entities.stats.ApiCoachingObjective
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.stats.CoachingObjective
import com.jaldevan.balthazar.android.core.utils.TextUtils

class ApiCoachingObjectiveMapper : Mapper<ApiCoachingObjective, CoachingObjective> {

    override fun map(model: ApiCoachingObjective?): CoachingObjective? {
        return when {
            // An objective whose value TextUtils.isEmpty reports empty is dropped as null, just
            // like a null model.
            model == null || TextUtils.isEmpty(model.value) -> null
            else -> CoachingObjective(
                id = model.id,
                value = model.value,
                label = model.name,
                minutesPerWeek = model.minutesPerWeek
            )
        }
    }

}
