/*
 * Contract for analytics reporting: set the current user, send page views built from page parts,
 * and send actions with string dimensions.
 */
package com.jaldevan.balthazar.android.core.datasources.analytics;

import com.jaldevan.balthazar.android.core.model.user.User;

import java.util.Map;

public interface IAnalyticsManager {

    void setUser(User user);

    void sendPage(AnalyticsPage page, String... pageParts);

    void sendAction(AnalyticsAction action, Map<String,String> dimensions);

}
