/*
 * Reorders sponsor lists so that items flagged displayFirstPosition come first, and finds MyFuture
 * boxes by id. Both ordering functions pull the flagged items out of the caller's list, shuffle
 * the flagged group, and return the flagged items followed by the rest. The caller's list is
 * changed in place. The lookup flattens the whole box tree into an id map on every call and then
 * reads one key.
 */
package com.jaldevan.balthazar.android.utils

import android.os.Parcelable

import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureItem
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias

// Kotlin callers reach these helpers as SponsorsUtils.xxx, so they live in an object.
object SponsorsUtils {

//SPONSORS
fun orderSponsorListDisplayFirstAndShuffle(
        list: MutableList<Parcelable>,
        shuffleSponsorInfos: Boolean
): List<Parcelable> {
    val listDisplayFirst =
            list.filter { item ->
                item is SponsorInfoWithMedias &&
                        (item.sponsorInfo?.displayFirstPosition ?: false)
            }
                    .toMutableList()
    // removeAll matches by equality, so any remaining item equal to a flagged one is removed too.
    // Items that are not SponsorInfoWithMedias always stay in the rest group.
    list.removeAll(listDisplayFirst)
    if (shuffleSponsorInfos) {
        list.shuffle()
    }
    // The flagged group is shuffled even when shuffleSponsorInfos is false, so only the order of
    // the rest can be kept.
    listDisplayFirst.shuffle()
    return ArrayList<Parcelable>().apply {
        addAll(listDisplayFirst)
        addAll(list)
    }
}

fun orderSponsorWithMediaListDisplayFirstAndShuffle(
        list: MutableList<SponsorInfoWithMedias>
): List<SponsorInfoWithMedias> {
    val listDisplayFirst =
            list.filter { (it.sponsorInfo?.displayFirstPosition ?: false) }.toMutableList()
    list.removeAll(listDisplayFirst)
    list.shuffle()
    listDisplayFirst.shuffle()
    return ArrayList<SponsorInfoWithMedias>().apply {
        addAll(listDisplayFirst)
        addAll(list)
    }
}


/**
 * The map is rebuilt on each call, so the cost grows with the size of the tree and not with the
 * number of ids looked up.
 */
fun findMyFutureBoxById(boxId: String, contentDatasource: IBusinessDatasource): MyFutureBox? {
    val tree = contentDatasource.myFutureTree
    val mapTree = mutableMapOf<String, MyFutureBox>()
    transformMyFutureToMap(mapTree, tree)
    return mapTree[boxId]
}

fun transformMyFutureToMap(
        mapResult: MutableMap<String, MyFutureBox>,
        rootBoxes: List<MyFutureItem>?
) {
    rootBoxes?.forEach { box ->
        if (box is MyFutureBox) {
            // A null id throws here. When two boxes share an id, the one visited later wins.
            // Children of items that are not boxes are never visited.
            mapResult[box.id!!] = box
            transformMyFutureToMap(mapResult, box.children)
        }
    }
}
}
