/*
 * Builds a new DBContentChild from a ContentChild by copying its id and storing its type as the
 * apiValue string; a null input returns null.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers;

import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.DBContentChild;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentChildType;

public class DBChildInverseMapper implements Mapper<ContentChild, DBContentChild> {
    @Override
    public DBContentChild map(ContentChild contentChild) {
        if (contentChild == null) {
            return null;
        }

        // objectId keeps its default 0; only id and type are filled in here.
        DBContentChild dbContentChild = new DBContentChild();
        dbContentChild.id = contentChild.getId();
        ContentChildType type = contentChild.getType();
        // A missing type leaves the type column null instead of calling apiValue on null.
        if (type != null) {
            dbContentChild.type = type.apiValue();
        }

        return dbContentChild;
    }
}
