package com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A scheduled local notification; objectIds holds the pending content ids as one string.
 */
public class RealmLocalNotification extends RealmObject {

    /**
     * These must stay equal to the field names below; renaming a field breaks queries built on
     * them.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_PARAM_LABEL = "descriptionLabelParameter";
    public static final String FIELD_WHEN = "when";

    @PrimaryKey
    private String id;
    private String typeIdentifier;
    private String objectIds;
    private String descriptionLabelParameter;
    private long when;
}
