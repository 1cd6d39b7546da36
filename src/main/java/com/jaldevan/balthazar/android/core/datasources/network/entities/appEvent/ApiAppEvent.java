/*
 * Holds one app event as public string fields plus a free-form eventData map of named values.
 * Every field starts out null.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.appEvent;

import java.util.Map;

public class ApiAppEvent {
    public String associatedModel;
    public String appId;
    public String appVersion;
    public String member;
    public String libraryBookId;
    public String contentId;
    public String eventDate;
    public String eventType;
    public Map<String, Object> eventData;
}
