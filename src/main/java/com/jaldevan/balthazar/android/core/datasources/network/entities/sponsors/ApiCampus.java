package com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors;

import com.google.gson.annotations.Expose;

/**
 * A campus of a sponsor.
 */
public class ApiCampus {

    /**
     * Keys must match those in ApiCampus$$JsonObjectMapper, which reads and writes id and name.
     */
    @Expose
    public String id;

    @Expose
    public String name;
}
