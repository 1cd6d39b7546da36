/*
 * Converts a domain MyFutureBox tree back into the network ApiMyFutureBox shape, copying each
 * field and rebuilding the children list by recursion. Sponsor children go through
 * ApiSponsorInverseMapper and nested boxes through a fresh instance of this mapper, so the output
 * keeps the input's nesting depth.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.myfuture

import com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture.ApiMyFutureBox
import com.jaldevan.balthazar.android.core.datasources.network.mappers.sponsors.ApiSponsorInverseMapper
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureItem
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo

class ApiMyFutureBoxInverseMapper : Mapper<MyFutureBox, ApiMyFutureBox> {
    override fun map(model: MyFutureBox?): ApiMyFutureBox? {
        model?.let {
            return ApiMyFutureBox().apply {
                title = it.title
                backgroundColor = it.backgroundColorCode
                icon = it.icon
                id = it.id
                type = it.type
                appEventSectionId = it.appEventSectionId
                // A null doNotShuffleChildren becomes false, so the API object never carries null
                // for this flag.
                doNotShuffle = it.doNotShuffleChildren ?: false
                emptyMessage = it.emptyMessage
                libraryBook = it.libraryBookId
                matchMyWishedDomains = it.matchMyWishedDomains
                matchOtherWishedDomains = it.matchOtherWishedDomains
                deeplink = it.deeplink
                matchMyWishedDomainsRoot = it.matchMyWishedDomainsRootBox
                hidden = it.hidden
                // Children start empty and are appended in the order of model.children; a null
                // child list yields an empty list, not null.
                children = mutableListOf()

                // map children recursively
                model.children?.forEach {
                    // Items that are neither SponsorInfo nor MyFutureBox match no branch and are
                    // left out of the API output.
                    when (it) {
                        is SponsorInfo -> {
                            this.children.add(ApiSponsorInverseMapper().map(it)!!)
                        }
                        is MyFutureBox -> {
                            this.children.add(ApiMyFutureBoxInverseMapper().map(it)!!)
                        }
                    }
                }
            }
        }
        return null
    }
}
