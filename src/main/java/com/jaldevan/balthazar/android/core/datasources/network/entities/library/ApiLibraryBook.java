/*
 * Adds to a library node's id and contentType the book's name, key, display metadata strings, sync
 * flags and unlocking product ids, each filled from its JSON key by Gson.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.library;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A library book: an app whose content is synchronized with its own API key.
 */
public class ApiLibraryBook extends AbstractApiLibraryItem {

    @Expose
    public String name;

    @Expose
    public String cachedApiKey;

    @Expose
    public String metaIcon;

    @Expose
    public String metaSliderMedia;

    @Expose
    public String metaDescription;

    @Expose
    public String metaContent;

    @Expose
    public String metaSubtitle;

    @Expose
    public String metaShortTitle;

    @Expose
    public String metaTitle;

    @Expose
    public String metaColorCode;

    /**
     * Primitive, so a value absent from the JSON means false; the same holds for freeZip.
     */
    @Expose
    public boolean forceSync;

    @Expose
    public boolean freeZip;

    @Expose
    public List<String> unlockedByProducts;
}
