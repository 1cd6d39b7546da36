package com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the analysis messages that must be presented to the user during the test result's step.
 */
public class ApiTestAnalysisMessage {

    @Expose
    public String comment;
    /**
     * Starts as an empty list, so a payload without "criteria" leaves it empty rather than null.
     */
    @Expose
    public List<ApiTestAnalysisCriteria> criteria = new ArrayList();
    @Expose
    public String icon;
    @Expose
    public String title;

}
