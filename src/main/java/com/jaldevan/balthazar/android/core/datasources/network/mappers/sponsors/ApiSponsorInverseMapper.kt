/*
 * Converts a domain SponsorInfo back into a network ApiSponsorInfo, passing media, sponsor ids and
 * campuses to their own inverse mappers through ListMapper. The model's myFutureParentBox link has
 * no counterpart in the output and is dropped.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.sponsors

import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorInfo
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiChildInverseMapper
import com.jaldevan.balthazar.android.core.mappers.ListMapper
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo

class ApiSponsorInverseMapper : Mapper<SponsorInfo, ApiSponsorInfo> {

    override fun map(model: SponsorInfo?): ApiSponsorInfo? {
        model?.let {
            val api = ApiSponsorInfo().apply {
                id = it.id()
                title = it.title
                excerpt = it.excerpt
                url = it.url
                whatsappUrl = it.whatsappUrl
                tags = it.tags
                medias = ListMapper(ApiChildInverseMapper()).map(model.mediaList())
                sponsorId = ApiSponsorIdInverseMapper().map(it.sponsorId)
                sponsorsArray = ListMapper(ApiSponsorIdInverseMapper()).map(it.sponsorIds)
                // When the id list maps to null or empty, it falls back to a list holding only the
                // primary sponsorId, or to an empty list if that is null; e.g. sponsorIds [] with
                // sponsorId X gives [X].
                if (sponsorsArray == null || sponsorsArray.isEmpty()) {
                    sponsorsArray = mutableListOf()
                    if (sponsorId != null) {
                        sponsorsArray.add(sponsorId)
                    }
                }
                campusArray = ListMapper(ApiSponsorCampusInverseMapper()).map(it.campusList)
                callActivated = it.isCallEnabled
                brochureActivated = it.isBrochureEnabled
                publishState = it.publishState
                forceDisplayOfUrl = it.forceUrlDisplay
                displayUrlLabel = it.displayUrlLabel
                openURLinExternalBrowser = it.openURLinExternalBrowser
                displayFirstPosition = it.displayFirstPosition
                contents = it.contents
                // Fixed value for every mapped sponsor, whatever the model holds.
                contentType = "sponsors"
                quizTitle = it.quizTitle
                quiz = it.quizId
                displayColor = it.displayColor
                emailDeliverableCheckEnabled = it.emailDeliverableCheckEnabled
            }

            return api
        }
        return null
    }
}
