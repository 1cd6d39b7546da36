/*
 * Turns a network ApiCampus into a SponsorCampus by copying its id and name. A null input, or one
 * whose id TextUtils.isEmpty reports as empty, yields null instead, and ApiSponsorMapper then
 * filters those nulls out.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.sponsors

import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiCampus
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorCampus
import com.jaldevan.balthazar.android.core.utils.TextUtils

class ApiSponsorCampusMapper : Mapper<ApiCampus, SponsorCampus> {
    override fun map(model: ApiCampus?): SponsorCampus? {
        if (model == null || TextUtils.isEmpty(model.id)) return null
        return SponsorCampus(
            id = model.id,
            name = model.name
        )
    }
}
