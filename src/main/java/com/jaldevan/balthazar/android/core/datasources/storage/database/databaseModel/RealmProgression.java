/*
 * Records where a progression belongs as string fields for the content, its context and its
 * parent, together with the app and the user. values is the only field that is not a string, and
 * it links to the pair rows rather than holding the pairs inline.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * One stored progression of a content, for a user (null user id: shared by every user). Its key/value
 * pairs are RealmProgressionValue rows in their own table.
 */
public class RealmProgression extends RealmObject {

    private String userId;
    private String appId;
    private String contentId;
    private String contentModel;
    private String contentType;
    private String contextId;
    private String contextModel;
    private String parentId;
    private String parentModel;
    /**
     * The list starts out empty, so an object built in code can take values at once. Changing the
     * list on a managed object needs a Realm write transaction.
     */
    private RealmList<RealmProgressionValue> values = new RealmList<>();

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentModel() {
        return contentModel;
    }

    public void setContentModel(String contentModel) {
        this.contentModel = contentModel;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContextId() {
        return contextId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public String getContextModel() {
        return contextModel;
    }

    public void setContextModel(String contextModel) {
        this.contextModel = contextModel;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentModel() {
        return parentModel;
    }

    public void setParentModel(String parentModel) {
        this.parentModel = parentModel;
    }

    /**
     * Returns the list itself, not a copy, so adding or removing entries here changes the
     * progression's links.
     */
    public RealmList<RealmProgressionValue> getValues() {
        return values;
    }
}
