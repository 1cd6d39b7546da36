/*
 * Holds one stored question: a long key the caller may set before saving, plus four string fields.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class DBQuestion {

    @Id(assignable = true)
    public long objectId;

    public String id;
    public String libraryBookId;
    public String quizId;
    public String rawJson;
}
