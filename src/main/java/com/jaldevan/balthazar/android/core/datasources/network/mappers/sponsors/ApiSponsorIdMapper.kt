package com.jaldevan.balthazar.android.core.datasources.network.mappers.sponsors

import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorId
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorId
import com.jaldevan.balthazar.android.core.utils.TextUtils

/**
 * Converts a sponsor reference; like campuses, a reference without an id gives null.
 */
class ApiSponsorIdMapper : Mapper<ApiSponsorId, SponsorId> {
    override fun map(model: ApiSponsorId?): SponsorId? {
        if (model == null || TextUtils.isEmpty(model.id)) return null
        return SponsorId(model.id, model.name)
    }
}
