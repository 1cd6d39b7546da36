/*
 * Converts a domain CoachingObjective back into a network ApiCoachingObjective by copying id,
 * value and minutesPerWeek, with the domain label written into the API name field.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.stats

import com.jaldevan.balthazar.android.core.datasources.network.entities.stats.ApiCoachingObjective
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.stats.CoachingObjective

class ApiCoachingObjectiveInverseMapper : Mapper<CoachingObjective, ApiCoachingObjective> {

    override fun map(model: CoachingObjective?): ApiCoachingObjective? {
        // A null model skips the let block and yields null; the return inside let exits map itself
        // with the filled object.
        return model?.let {
            val apiCoachingObjective = ApiCoachingObjective()
            apiCoachingObjective.id = it.id
            apiCoachingObjective.name = it.label
            apiCoachingObjective.value = it.value
            apiCoachingObjective.minutesPerWeek = it.minutesPerWeek
            return apiCoachingObjective
        }
    }

}
