/*
 * ObjectBox entity storing a library book's media item as raw JSON, flagged when it is a
 * thumbnail.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class DBMedia {
    @Id
    public long objectId;

    public String id;
    public String libraryBookId;
    public String rawJson;
    public Boolean thumbnail;
}
