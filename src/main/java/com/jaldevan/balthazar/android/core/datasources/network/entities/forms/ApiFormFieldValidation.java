/*
 * Gson-bound validation rule for a form field, holding any of a required flag, a pattern, a
 * minimum, a field to match, a maximum count and the message to show.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.forms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiFormFieldValidation
{
    @Expose
    @SerializedName("required")
    public Boolean required;

    @Expose
    @SerializedName("pattern")
    public String pattern;

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("min")
    public Object min;

    @Expose
    @SerializedName("matches")
    public String matches;

    @Expose
    @SerializedName("nbMax")
    public int nbMax;
}
