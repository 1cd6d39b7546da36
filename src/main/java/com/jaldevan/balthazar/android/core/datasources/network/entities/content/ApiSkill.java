/*
 * Describes a skill: its name, the child items behind its questions, success and failure texts, a
 * weight and a minimum score.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ApiSkill {
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("questions")
    public List<ApiChild> questions = new ArrayList<>();
    /**
     * The two texts use snake_case JSON keys; the int fields stay 0 when their key is absent.
     */
    @Expose
    @SerializedName("text_failure")
    public String textFailure;
    @Expose
    @SerializedName("text_success")
    public String textSuccess;
    @Expose
    @SerializedName("weight")
    public int weight;
    @Expose
    @SerializedName("minScore")
    public int minScore;
}
