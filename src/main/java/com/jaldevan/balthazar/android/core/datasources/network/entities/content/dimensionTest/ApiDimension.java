package com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest;

import com.google.gson.annotations.Expose;

/**
 * One dimension measured by a dimension test, with its score bounds.
 */
public class ApiDimension {

    @Expose
    public String id;

    @Expose
    public String name;

    /**
     * Score bounds are primitive ints, so an absent bound reads as 0.
     */
    @Expose
    public int min;

    @Expose
    public int max;
}
