package com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents one test's sphere item, i.e. a variable number of score terms and its name.
 */
public class ApiTestsSphere {

    @Expose
    public String name;
    /**
     * Starts empty, so a sphere with no "scoreTerms" key has no terms instead of a null list.
     */
    @Expose
    public List<ApiScoreTerm> scoreTerms = new ArrayList();

}
