/*
 * Turns a favorite waiting to be synchronized back into the network ApiFavorite shape by copying
 * its id, content type and context id onto a new object.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.favorite;

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiFavorite;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.content.favorite.FavoriteToSynchronize;

public class ApiFavoriteToSynchronizeInverseMapper implements Mapper<FavoriteToSynchronize, ApiFavorite> {

    @Override
    public ApiFavorite map(FavoriteToSynchronize favorite) {
        // A null favorite maps to null, not to an empty ApiFavorite.
        if(favorite == null) {
            return null;
        }

        ApiFavorite apiFavorite = new ApiFavorite();
        apiFavorite.id = favorite.getId();
        apiFavorite.contentType = favorite.getContentType();
        apiFavorite.contextId = favorite.getContextId();

        return apiFavorite;
    }
}
