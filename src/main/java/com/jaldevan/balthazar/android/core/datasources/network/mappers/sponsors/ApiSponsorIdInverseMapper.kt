/*
 * Converts a sponsor reference model back into its API entity by copying its id and name; a null
 * model gives null.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.sponsors

import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorId
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorId

class ApiSponsorIdInverseMapper : Mapper<SponsorId, ApiSponsorId> {
    override fun map(model: SponsorId?): ApiSponsorId? {
        return model?.let {
            // The id is not checked here, whereas ApiSponsorIdMapper gives null for an empty id
            // when reading.
            ApiSponsorId().apply {
                id = it.id
                name = it.name
            }
        }
    }
}
