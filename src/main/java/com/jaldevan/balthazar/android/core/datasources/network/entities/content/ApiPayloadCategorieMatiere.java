package com.jaldevan.balthazar.android.core.datasources.network.entities.content;

import com.google.gson.annotations.Expose;

/**
 * Payload of a subject category of annals; both values may be absent.
 */
public class ApiPayloadCategorieMatiere {

    @Expose
    public Integer coefficient;

    @Expose
    public Integer duration;
}
