/*
 * Defines the stored content child row, whose objectId is set by the application rather than
 * generated by the store.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class DBContentChild {
    @Id(assignable = true)
    public long objectId;
    public String id;
    public String type;
}
