/*
 * Converts a network ApiEvent into a domain Event. Start and end dates are parsed from ISO 8601
 * strings, and the address is converted by its own mapper. The media, sponsor and campus lists
 * each go through a ListMapper and then have their null items removed. A missing list becomes an
 * empty list, so the Event never receives a null list. When no sponsor list arrives, the single
 * sponsorId field is used instead.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.events

import com.jaldevan.balthazar.android.core.datasources.network.entities.events.ApiEvent
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiChildMapper
import com.jaldevan.balthazar.android.core.datasources.network.mappers.sponsors.ApiSponsorCampusMapper
import com.jaldevan.balthazar.android.core.datasources.network.mappers.sponsors.ApiSponsorIdMapper
import com.jaldevan.balthazar.android.core.mappers.ListMapper
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.events.Event
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorId
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter
import com.jaldevan.balthazar.android.core.utils.TextUtils

class ApiEventMapper: Mapper<ApiEvent?, Event?> {

    override fun map(from: ApiEvent?): Event? {
        if(from == null) return null
        val dateStart = ISO8601DateFormatter.parseISOString(from.dateStart)
        val dateEnd = ISO8601DateFormatter.parseISOString(from.dateEnd)
        val address = ApiAddressMapper().map(from.address)
        val mediaList = ListMapper(ApiChildMapper()).map(from.medias)
        // Declared as var because the fallback below may replace it.
        var sponsorsList = ListMapper(ApiSponsorIdMapper()).map(from.sponsorsArray)
        // Fall back to the single sponsor id when no sponsor list is provided
        if((sponsorsList.isNullOrEmpty()) && !TextUtils.isEmpty(from.sponsorId)) {
            // The one id fills both SponsorId arguments. For example, an empty sponsorsArray with
            // sponsorId "42" gives listOf(SponsorId("42", "42")).
            sponsorsList = listOf(SponsorId(from.sponsorId, from.sponsorId))
        }
        val campusList = ListMapper(ApiSponsorCampusMapper()).map(from.campusArray)
        // Arguments are positional, so their order must follow the Event constructor.
        return Event(
            from.id
            , from.title
            , from.content
            , dateStart
            , dateEnd
            , from.entireDays
            , address
            , from.externalLink
            , from.registrationEnabled
            , mediaList?.filterNotNull() ?: emptyList()
            , sponsorsList?.filterNotNull() ?: emptyList()
            , campusList?.filterNotNull() ?: emptyList()
        )
    }
}
