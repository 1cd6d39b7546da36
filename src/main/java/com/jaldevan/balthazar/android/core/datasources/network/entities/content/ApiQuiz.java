/*
 * Holds one quiz as exchanged with the network layer: identity and display text, question
 * references, shuffling flags, medias, categories, result posts, dimensions and an IRT block, each
 * marked for Gson with @Expose.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiQuizIRT;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiDimension;

import java.util.ArrayList;
import java.util.List;

public class ApiQuiz {

    @Expose
    public String id;
    @Expose
    public String type;
    @Expose
    public String title;
    @Expose
    public String contentType;
    /**
     * Lists other than resultPosts start empty, so a new instance reads as having no items;
     * resultPosts starts null.
     */
    @Expose
    public List<String> questionIds = new ArrayList<>();
    @Deprecated
    @Expose
    public List<ApiQuestion> questions = new ArrayList<>();
    @Expose
    public boolean mixQuestions;
    @Expose
    public boolean mixAnswers;
    /**
     * Boxed so that an absent value can be told apart from false.
     */
    @Expose
    public Boolean displayResultAfterEachQuestion;
    @Expose
    public List<ApiChild> medias = new ArrayList<>();
    @Expose
    public String content;
    @Expose
    public List<ApiChild> categories = new ArrayList<>();
    @Expose
    public String challengeWebLink;
    @Expose
    public List<String> resultPosts;
    @Expose
    public List<ApiDimension> dimensions = new ArrayList<>();
    // Serialized under the JSON key "IRT"
    @Expose
    @SerializedName("IRT")
    public ApiQuizIRT irt;
}
