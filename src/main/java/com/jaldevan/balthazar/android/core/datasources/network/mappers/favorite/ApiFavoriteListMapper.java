/*
 * Converts a list of network favorites into domain favorites, building each one with
 * Favorite.create from its id, context id and content type, and keeps the input order.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.favorite;

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiFavorite;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite;

import java.util.ArrayList;
import java.util.List;

public class ApiFavoriteListMapper implements Mapper<List<ApiFavorite>, List<Favorite>> {

    @Override
    public List<Favorite> map(List<ApiFavorite> apiFavorites) {
        List<Favorite> favoriteList = new ArrayList<>();

        // A null or empty input yields an empty list rather than null, so callers always get a
        // list back.
        if(apiFavorites != null && !apiFavorites.isEmpty()) {
            for(ApiFavorite apiFavorite : apiFavorites) {
                Favorite favorite = Favorite.create(apiFavorite.id, apiFavorite.contextId, apiFavorite.contentType);
                favoriteList.add(favorite);
            }
        }

        return favoriteList;
    }
}
