package com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A media and the apps (library books) using it. appIdsFlatten repeats appIds as one comma-separated
 * string so that queries can filter on it.
 */
public class RealmMedia extends RealmObject {

    @PrimaryKey
    private String mediaId;
    private RealmList<String> appIds = new RealmList<>();
    /**
     * This stays in step with appIds only through addAppId and removeAppId. Changing the list from
     * getAppIds leaves it stale.
     */
    private String appIdsFlatten;

    public String getId() {
        return mediaId;
    }

    public void setId(String mediaId) {
        this.mediaId = mediaId;
    }

    public RealmList<String> getAppIds() {
        return appIds;
    }

    /** An app already listed is not added twice. */
    public void addAppId(String appId) {
        if (!appIds.contains(appId)) {
            appIds.add(appId);
        }
        // For example, appIds ["a", "b"] gives "a,b".
        appIdsFlatten = android.text.TextUtils.join(",", appIds);
    }

    public void removeAppId(String appId) {
        // Removes one occurrence; addAppId keeps each app once, so none remains.
        appIds.remove(appId);
        appIdsFlatten = android.text.TextUtils.join(",", appIds);
    }
}
