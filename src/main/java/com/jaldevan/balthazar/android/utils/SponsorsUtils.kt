/*
 * Holds helpers for sponsor and MyFuture data. They index MyFutureBox values by item id and read
 * one MyFutureBox back from a stored favorite's JSON. They also reorder sponsor lists so that
 * flagged entries come first and the rest follow in random order.
 */
@file:JvmName("SponsorsUtils")
@file:JvmMultifileClass

package com.jaldevan.balthazar.android.utils

import android.os.Parcelable
import com.google.gson.JsonParseException
import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureItem
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias

/**
 * Items with a null data or id are skipped, and a repeated id overwrites the earlier entry.
 */
fun transformMyFutureToMap(map: MutableMap<String, MyFutureBox>, all: List<MyFutureItem>) {
    all.forEach { data ->
        val box = data.data ?: return@forEach
        val id = data.id ?: return@forEach
        map[id] = box
    }
}

fun findMyFutureBoxById(id: String, favoritesDatasource: IBusinessDatasource): MyFutureBox? {
    val favorite = favoritesDatasource.getFavoriteWithId(id) ?: return null
    // Only JsonParseException is turned into null; anything else thrown during parsing propagates.
    val favoriteContent : FavoriteContent? = try {
        favoritesDatasource.gson().fromJson(favorite.contentDetails, FavoriteContent::class.java)
    } catch (jsonParseException: JsonParseException) {
        null
    }

    // Null when no favorite exists for the id or its JSON fails to parse.
    return favoriteContent?.data
}

fun List<Parcelable>.orderSponsorListDisplayFirstAndShuffle(shuffle: Boolean): List<Parcelable> {
    val returnList: MutableList<Parcelable> = ArrayList()
    val shuffledOrdreList: MutableList<Parcelable> = ArrayList()
    shuffledOrdreList.shuffle()
    // PFInfo items go in front in their input order, so [a, P1, b, P2] becomes P1, P2 followed by
    // a and b in random order.
    for (content in this) {
        if (content is PFInfo) {
            shuffledOrdreList.add(content)
        } else {
            returnList.add(content)
        }
    }
    returnList.shuffle()
    returnList.addAll(0, shuffledOrdreList)
    return returnList
}

fun List<SponsorInfoWithMedias>.orderSponsorWithMediaListDisplayFirstAndShuffle(): List<SponsorInfoWithMedias> {
    val returnList: MutableList<SponsorInfoWithMedias> = ArrayList()
    val shuffledOrdreList: MutableList<SponsorInfoWithMedias> = ArrayList()
    shuffledOrdreList.shuffle()
    for (content in this) {
        // Same split as the Parcelable version, chosen by isDisplayFirst instead of by type.
        if (content.isDisplayFirst) {
            shuffledOrdreList.add(content)
        } else {
            returnList.add(content)
        }
    }
    returnList.shuffle()
    returnList.addAll(0, shuffledOrdreList)
    return returnList
}
