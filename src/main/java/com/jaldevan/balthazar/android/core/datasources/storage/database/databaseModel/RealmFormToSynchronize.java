/*
 * Stores a pending form entirely as strings plus a Date, so whoever reads it must turn formType
 * back into a FormType and parse formValuesJson.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel;

import java.util.Date;

import io.realm.RealmObject;

/**
 * A form waiting to be sent: its type by FormType name and its values as a JSON object.
 */
public class RealmFormToSynchronize extends RealmObject {

    private String formId;
    /**
     * If a FormType constant is renamed, rows written under the old name no longer match any
     * constant.
     */
    private String formType;
    private String formValuesJson;
    /**
     * createdAt lets the pending forms be ordered by when they were queued.
     */
    private Date createdAt;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getFormValuesJson() {
        return formValuesJson;
    }

    public void setFormValuesJson(String formValuesJson) {
        this.formValuesJson = formValuesJson;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
