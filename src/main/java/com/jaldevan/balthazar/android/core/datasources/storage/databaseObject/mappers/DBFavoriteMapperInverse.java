package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers;

import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.DBFavorite;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite;

/**
 * Writes a Favorite as a row; the member and the sync flag are set by the caller.
 */
public class DBFavoriteMapperInverse implements Mapper<Favorite, DBFavorite> {
    @Override
    public DBFavorite map(Favorite favorite) {
        if (favorite == null) {
            return null;
        }

        DBFavorite dbFavorite = new DBFavorite();
        // Only the id, context and content type are copied.
        dbFavorite.id = favorite.id();
        dbFavorite.contextId = favorite.contextId();
        dbFavorite.contentType = favorite.contentType();
        return dbFavorite;
    }
}
