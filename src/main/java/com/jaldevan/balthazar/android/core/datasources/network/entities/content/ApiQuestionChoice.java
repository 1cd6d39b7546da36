/*
 * Holds one answer choice of a question: its text, an explanation with an optional medium id, a
 * dimension and a boxed weight that stays null when its key is absent.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiQuestionChoice {

    @Expose
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName("explanation")
    public String explanation;

    @Expose
    @SerializedName("explanationMediumId")
    public String explanationMediumId;

    @Expose
    @SerializedName("dimension")
    public String dimension;

    @Expose
    @SerializedName("weight")
    public Integer weight;

}
