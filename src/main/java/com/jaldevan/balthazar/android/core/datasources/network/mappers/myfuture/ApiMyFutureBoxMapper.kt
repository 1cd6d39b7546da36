/*
 * Builds the domain MyFutureBox tree from a network ApiMyFutureBox, recursing into nested boxes
 * and handing sponsor children to ApiSponsorMapper along with a parent reference. The box is built
 * first without children, and each sponsor receives a childless copy of it as its parent. Only
 * after the loop is the finished child list assigned to the box, so no sponsor's parent holds the
 * sibling list.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.myfuture

import com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture.ApiMyFutureBox
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorInfo
import com.jaldevan.balthazar.android.core.datasources.network.mappers.sponsors.ApiSponsorMapper
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureItem
import com.jaldevan.balthazar.android.core.utils.TextUtils

class ApiMyFutureBoxMapper : Mapper<ApiMyFutureBox, MyFutureBox> {

    override fun map(model: ApiMyFutureBox?): MyFutureBox? {
        model?.let {
            // created first so sponsor children can reference it; children are set afterwards
            val f = MyFutureBox(id = it.id,
                    title = it.title,
                    icon = it.icon,
                    backgroundColorCode = it.backgroundColor,
                    type = it.type,
                    doNotShuffleChildren = it.doNotShuffle,
                    appEventSectionId = it.appEventSectionId,
                    emptyMessage = it.emptyMessage,
                    libraryBookId = it.libraryBook,
                    matchMyWishedDomains = it.matchMyWishedDomains,
                    matchOtherWishedDomains = it.matchOtherWishedDomains,
                    deeplink = it.deeplink,
                    matchMyWishedDomainsRootBox = it.matchMyWishedDomainsRoot,
                    hidden = it.hidden)

            val childrenList = mutableListOf<MyFutureItem>()
            model.children?.forEach {
                when (it) {
                    is ApiSponsorInfo -> {
                        // The parent passed is a copy with an empty children list, so a sponsor
                        // and its box never reference each other in a loop.
                        ApiSponsorMapper().map(it, f.copy(children = listOf()))?.let { s -> childrenList.add(s) }
                    }
                    is ApiMyFutureBox -> {
                        ApiMyFutureBoxMapper().map(it)?.let { box ->
                            if (!TextUtils.isEmpty(box.id)) {
                                childrenList.add(box)
                            }
                        }
                    }
                }
            }
            f.children = childrenList
            return f
        }
        return null
    }
}
