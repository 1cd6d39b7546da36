/*
 * Turns a stored DBContentChild back into a ContentChild, rebuilding its type from the stored
 * string through ContentChildType.fromApiValue.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers;

import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.DBContentChild;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentChildType;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

public class DBChildMapper implements Mapper<DBContentChild, ContentChild> {
    @Override
    public ContentChild map(DBContentChild dbContentChild) {
        // A row whose id TextUtils.isEmpty rejects becomes null, so callers must handle a null
        // result even for a non-null row.
        if (dbContentChild == null || TextUtils.isEmpty(dbContentChild.id)) {
            return null;
        }

        return new ContentChild(dbContentChild.id, ContentChildType.fromApiValue(dbContentChild.type));
    }
}
