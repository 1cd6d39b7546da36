/*
 * Gson-bound library box, a node of the library tree that carries display text, styling, a
 * deeplink, and zip URLs for full and free content with their update stamps, plus nested child
 * items.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.library;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ApiLibraryBox extends AbstractApiLibraryItem {

    @Expose
    public boolean hidden;

    @Expose
    public String type;

    @Expose
    public String title;

    @Expose
    public String subtitle;

    @Expose
    public String description;

    @Expose
    public String icon;

    @Expose
    public String colorCode;

    @Expose
    public String media;

    /**
     * The element type is abstract, so Gson needs an adapter registered for AbstractApiLibraryItem
     * to build these entries.
     */
    @Expose
    public List<AbstractApiLibraryItem> children;

    @Expose
    public String deeplink;

    @Expose
    public String zipUrl;

    @Expose
    public String content;

    @Expose
    public String appEventSectionId;

    @Expose
    public String freeZipUrl;

    @Expose
    public String freeLibraryDescription;

    @Expose
    public String lastFreeContentUpdatedAt;

    @Expose
    public String lastContentUpdatedAt;

}
