/*
 * ObjectBox entity storing a library book's post as raw JSON, alongside its title and content
 * type.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class DBPost {

    @Id
    public long objectId;

    public String id;
    public String libraryBookId;
    public String rawJson;
    public String title;
    public String contentType;

}
