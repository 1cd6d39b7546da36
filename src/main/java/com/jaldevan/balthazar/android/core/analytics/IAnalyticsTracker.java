/*
 * Contract each analytics backend implements, so that AnalyticsManager can pass user changes, page
 * views and actions to all of them alike.
 */
package com.jaldevan.balthazar.android.core.analytics;

import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.model.user.User;

import java.util.Map;

interface IAnalyticsTracker {

    void setUser(final User user);
    void sendPage(final AnalyticsPage page, final String... params);
    void sendAction(final AnalyticsAction action, final Map<String, String> params);
}
