/*
 * Builds a Favorite from only the id, context id and content type of the row. A null row gives
 * null, and no other column of the row is read.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers;

import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.DBFavorite;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite;

/**
 * Reads a stored favorite row back into the domain Favorite.
 */
public class DBFavoriteMapper implements Mapper<DBFavorite, Favorite> {
    @Override
    public Favorite map(DBFavorite dbFavorite) {
        if (dbFavorite == null) {
            return null;
        }

        return Favorite.create(dbFavorite.id, dbFavorite.contextId, dbFavorite.contentType);
    }
}
