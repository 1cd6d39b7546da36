/*
 * ObjectBox entity holding a category's raw JSON text, tagged with its category and library book
 * ids.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.adaptive;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class DBCategoryAdaptive {

    @Id
    public long objectId;

    public String categoryId;
    public String rawJson;
    public String libraryBookId;

}
