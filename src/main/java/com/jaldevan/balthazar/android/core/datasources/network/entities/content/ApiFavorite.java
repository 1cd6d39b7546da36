package com.jaldevan.balthazar.android.core.datasources.network.entities.content;

import com.google.gson.annotations.Expose;

/**
 * A favorite: id is the favorite content's id, contextId the content it was marked in.
 */
public class ApiFavorite {

    @Expose
    public String id;

    @Expose
    public String contextId;

    @Expose
    public String contentType;
}
