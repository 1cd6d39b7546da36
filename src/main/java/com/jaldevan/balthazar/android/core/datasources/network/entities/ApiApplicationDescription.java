package com.jaldevan.balthazar.android.core.datasources.network.entities;

import com.google.gson.annotations.Expose;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiMedia;

/**
 * Another application of the catalog, with its icon media embedded.
 */
public class ApiApplicationDescription {

    @Expose
    public String id;

    @Expose
    public String title;

    @Expose
    public String playStoreAppId;

    /**
     * Embedded, so the icon needs no separate media request.
     */
    @Expose
    public ApiMedia icon;
}
