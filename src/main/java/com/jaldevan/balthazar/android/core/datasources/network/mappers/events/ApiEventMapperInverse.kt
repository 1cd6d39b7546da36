/*
 * Converts a domain Event back into a network ApiEvent, which is the reverse of ApiEventMapper.
 * Plain fields are copied onto a new entity. Dates are written as ISO 8601 strings only when
 * present. The address, media, sponsors and campuses go through their inverse mappers.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.events

import com.jaldevan.balthazar.android.core.datasources.network.entities.events.ApiEvent
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiChildInverseMapper
import com.jaldevan.balthazar.android.core.datasources.network.mappers.sponsors.ApiSponsorCampusInverseMapper
import com.jaldevan.balthazar.android.core.datasources.network.mappers.sponsors.ApiSponsorIdInverseMapper
import com.jaldevan.balthazar.android.core.mappers.ListMapper
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.events.Event
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter

class ApiEventMapperInverse: Mapper<Event?, ApiEvent?> {

    override fun map(from: Event?): ApiEvent? {
        if(from == null) return null
        val to = ApiEvent()
        to.id = from.id()
        to.title = from.title
        to.content = from.content
        // A null date is skipped, so the entity keeps whatever dateStart value ApiEvent is created
        // with.
        from.dateStart?.let {
            to.dateStart = ISO8601DateFormatter.formatDate(it)
        }
        from.dateEnd?.let {
            to.dateEnd = ISO8601DateFormatter.formatDate(it)
        }
        to.entireDays = from.entireDays
        to.address = ApiAddressInverseMapper().map(from.address)
        // The domain url field is sent as externalLink.
        to.externalLink = from.url
        to.registrationEnabled = from.registrationEnabled
        to.medias = ListMapper(ApiChildInverseMapper()).map(from.mediaList())
        to.sponsorsArray = ListMapper(ApiSponsorIdInverseMapper()).map(from.sponsorsIds)
        // Only the sponsor array is replaced with an empty list when mapping yields null; the
        // media and campus arrays may stay null.
        if(to.sponsorsArray == null) {
            to.sponsorsArray = ArrayList()
        }
        to.campusArray = ListMapper(ApiSponsorCampusInverseMapper()).map(from.campusList)
        return to
    }
}
