package com.jaldevan.balthazar.android.core.datasources.network.entities.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiQuestionIRT;

import java.util.ArrayList;
import java.util.List;

/**
 * Question entity. Gson keys are the field names, except irt, which is read under "IRT" as in
 * the LoganSquare mapper.
 */
public class ApiQuestion {

    @Expose
    public String id;

    @Expose
    public String quizzId;

    @Expose
    public String title;

    @Expose
    public String name;

    @Expose
    public String content;

    @Expose
    public String explanation;

    /**
     * Boxed, so a missing or null value stays null and is not confused with 0.
     */
    @Expose
    public Integer index;

    @Expose
    public Boolean allowMultipleResponses;

    @Expose
    @SerializedName("IRT")
    public ApiQuestionIRT irt;

    @Expose
    public List<ApiChild> medias = new ArrayList<>();

    @Expose
    public List<ApiQuestionChoice> choices = new ArrayList<>();

}
