/*
 * Turns a stored favorite awaiting synchronization into a FavoriteToSynchronize by copying its id,
 * content type and context id through the realmGet$ accessors. A literal false is passed as the
 * fourth argument, and null input maps to null.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.database.mappers;

import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmFavoriteToSynchronize;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.content.favorite.FavoriteToSynchronize;

public class RealmFavoriteToSynchronizeMapper implements Mapper<RealmFavoriteToSynchronize, FavoriteToSynchronize> {

    @Override
    public FavoriteToSynchronize map(RealmFavoriteToSynchronize realmFav) {
        return (realmFav == null) ? null
                : new FavoriteToSynchronize(realmFav.realmGet$id(), realmFav.realmGet$contentType(), realmFav.realmGet$contextId(), false);
    }
}
