package com.jaldevan.balthazar.android.core.datasources.network.entities.forms;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Display condition, "and" or "or" over either nested conditions or the values that the field
 * named criteriaName may hold.
 */
public class ApiFormFieldOptionDisplayCondition {

    @Expose
    public String operator;

    @Expose
    public List<ApiFormFieldOptionDisplayCondition> conditions;

    @Expose
    public String criteriaName;

    /**
     * A list, so one condition can match any of several values.
     */
    @Expose
    public List<String> conditionValues;
}
