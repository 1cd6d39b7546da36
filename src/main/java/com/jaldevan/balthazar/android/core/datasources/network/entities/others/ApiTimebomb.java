package com.jaldevan.balthazar.android.core.datasources.network.entities.others;

import com.google.gson.annotations.Expose;

/**
 * Expiry notice of the app, one section per platform; dates are ISO 8601 strings.
 */
public class ApiTimebomb {

    /**
     * Only the android section is read; Gson ignores the keys of other platforms.
     */
    @Expose
    public ApiTimebombPlatform android;

    public static class ApiTimebombPlatform {

        @Expose
        public String cloudinary;

        @Expose
        public String title;

        @Expose
        public String description;

        @Expose
        public String url;

        @Expose
        public String version;

        /**
         * startdate and enddate are kept as strings and are not parsed here.
         */
        @Expose
        public String startdate;

        @Expose
        public String enddate;
    }
}
