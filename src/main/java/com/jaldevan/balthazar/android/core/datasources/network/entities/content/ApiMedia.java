/*
 * Holds one media item and its optional group as public fields, each marked @Expose for Gson.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.content;

import com.google.gson.annotations.Expose;

public class ApiMedia {

    @Expose
    public String id;

    @Expose
    public String title;

    @Expose
    public String type;

    @Expose
    public String mime;

    @Expose
    public String url;

    @Expose
    public String urlCompressed;

    @Expose
    public String urlCompressedFallback;

    @Expose
    public String appThumbnailUrl;

    /**
     * Boxed, so a missing value stays null, while the primitive onDemand and
     * doNotForceColorization default to false.
     */
    @Expose
    public Boolean forceSync;

    @Expose
    public ApiMediaGroup group;

    @Expose
    public boolean onDemand;

    @Expose
    public boolean doNotForceColorization;


    public static class ApiMediaGroup {
        @Expose
        public String id;

        @Expose
        public String name;
    }

}
