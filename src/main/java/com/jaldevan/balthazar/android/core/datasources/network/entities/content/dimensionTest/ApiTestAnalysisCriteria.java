package com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest;

import com.google.gson.annotations.Expose;

/**
 * Represents the criterias that must be met, so that an analysis message can be presented during the result presentation step.
 */
public class ApiTestAnalysisCriteria {

    @Expose
    public String dimension;
    /**
     * Defaults to 0 when the key is absent, since it is a primitive int.
     */
    @Expose
    public int max;
    @Expose
    public int min;
}
