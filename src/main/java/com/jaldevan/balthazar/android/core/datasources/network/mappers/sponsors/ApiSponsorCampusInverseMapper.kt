package com.jaldevan.balthazar.android.core.datasources.network.mappers.sponsors

import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiCampus
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorCampus

/**
 * Converts a SponsorCampus back into the ApiCampus sent to the network.
 */
class ApiSponsorCampusInverseMapper : Mapper<SponsorCampus, ApiCampus> {

    /**
     * Map a Sponsor campus model to his corresponding Api model
     * @param model the sponsor model
     * @return the Api model or null if could not map
     */
    override fun map(model: SponsorCampus?): ApiCampus? {
        model?.let {
            // Only id and name are copied; a null model yields null.
            return ApiCampus().apply {
                id = it.id
                name = it.name
            }
        }
        return null
    }
}
