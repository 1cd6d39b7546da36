/*
 * Holds one stored quiz: a caller-assignable long key plus five string fields, one more than
 * DBQuestion carries.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class DBQuiz {

    @Id(assignable = true)
    public long objectId;

    public String id;
    public String libraryBookId;
    public String title;
    public String contentType;
    public String rawJson;

}
