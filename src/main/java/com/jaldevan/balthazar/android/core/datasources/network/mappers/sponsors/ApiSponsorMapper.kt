/*
 * Builds a domain SponsorInfo from a network ApiSponsorInfo, mapping media, sponsor ids and
 * campuses through ListMapper and removing null entries from every list. The two-argument map,
 * which ApiMyFutureBoxMapper calls, ties the sponsor to the MyFutureBox it sits under. The
 * single-argument form leaves that parent null.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.sponsors

import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorInfo
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiChildMapper
import com.jaldevan.balthazar.android.core.mappers.ListMapper
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo

class ApiSponsorMapper : Mapper<ApiSponsorInfo, SponsorInfo> {

    override fun map(model: ApiSponsorInfo?): SponsorInfo? {
        return map(model, null)
    }

    fun map(model: ApiSponsorInfo?, myFutureBox: MyFutureBox?): SponsorInfo? {
        model?.let {
            val medias = ListMapper(ApiChildMapper()).map(it.medias)
            val primarySponsor = ApiSponsorIdMapper().map(it.sponsorId)
            var sponsors = ListMapper(ApiSponsorIdMapper()).map(it.sponsorsArray)
            // This is the same fallback as the inverse mapper: an absent or empty sponsorsArray
            // becomes a list holding only the primary sponsor, or an empty list when that is null,
            // so sponsorIds is never null.
            if (sponsors == null || sponsors.isEmpty()) {
                sponsors = mutableListOf()
                if (primarySponsor != null) { sponsors.add(primarySponsor) }
            }
            // Campuses whose id is empty map to null in ApiSponsorCampusMapper and are removed
            // here; a null campusArray gives an empty list.
            val campusList = ListMapper(ApiSponsorCampusMapper()).map(it.campusArray)?.filterNotNull() ?: listOf()
            // Null entries in tags, contents and media are filtered out, and a missing list
            // becomes empty rather than null.
            val sponsor = SponsorInfo(
                id = it.id,
                title = it.title,
                excerpt = it.excerpt,
                tags = it.tags?.filterNotNull() ?: listOf(),
                displayColor = it.displayColor,
                publishState = it.publishState,
                displayFirstPosition = it.displayFirstPosition,
                url = it.url,
                forceUrlDisplay = it.forceDisplayOfUrl,
                displayUrlLabel = it.displayUrlLabel,
                openURLinExternalBrowser = it.openURLinExternalBrowser,
                isBrochureEnabled = it.brochureActivated,
                isCallEnabled = it.callActivated,
                whatsappUrl = it.whatsappUrl,
                contents = it.contents?.filterNotNull() ?: listOf(),
                quizId = it.quiz,
                quizTitle = it.quizTitle,
                mediaList = medias?.filterNotNull() ?: listOf(),
                sponsorIds = sponsors,
                sponsorId = primarySponsor,
                campusList = campusList,
                myFutureParentBox = myFutureBox,
                emailDeliverableCheckEnabled = it.emailDeliverableCheckEnabled
            )
            return sponsor
        }
        return null
    }
}
