package com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a test sphere item term, i.e. a dimension and its sign.
 */
public class ApiScoreTerm {

    /**
     * Gson reads this from the JSON key "case" and also accepts "caseAorB" as an alternate key.
     */
    @SerializedName(value = "case", alternate = {"caseAorB"})
    @Expose
    public String caseAorB;
    @Expose
    public String dimension;
    @Expose
    public String sign;

}
