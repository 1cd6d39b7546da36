/*
 * Declares a seven-property value of five strings plus a start and end Date. Its static create
 * passes the arguments in order to AutoValue_Timebomb, which accepts null for every one of them.
 */
package com.jaldevan.balthazar.android.core.model.others;

import java.util.Date;

public abstract class Timebomb {

    public abstract String cloudinaryIcon();
    public abstract String title();
    public abstract String description();
    public abstract String url();
    public abstract String version();
    public abstract Date startDate();
    public abstract Date endDate();

    public static Timebomb create(String cloudinaryIcon, String title, String description, String url, String version, Date startDate, Date endDate) {
        return new AutoValue_Timebomb(cloudinaryIcon, title, description, url, version, startDate, endDate);
    }
}
