/*
 * A plain data holder for one content post. Gson reads and writes it through the @Expose and
 * @SerializedName annotations, and ApiPost$$JsonObjectMapper uses the same key names. Fields
 * without @SerializedName use their own names as keys.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiTestAnalysisMessage;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiTestsSphere;

import java.util.ArrayList;
import java.util.List;

public class ApiPost {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("excerpt")
    public String excerpt;

    @Expose
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName("contentType")
    public String contentType;

    @Expose
    public String displayType;

    @Expose
    @SerializedName("textToSpeech")
    public boolean textToSpeech;

    /**
     * Lists start empty, so a post built without these keys has non-null lists. The LoganSquare
     * mapper sets a list to null when its key holds a non-array value such as null.
     */
    @Expose
    @SerializedName("categories")
    public List<ApiChild> categories = new ArrayList<>();

    @Expose
    @SerializedName("medias")
    public List<ApiChild> medias = new ArrayList<>();

    // Tests dimension data

    @Expose
    public int maxAnalysisMessagesDisplay;

    @Expose
    public int nbBestSpheresDisplay;

    @Expose
    public int nbWorstSpheresDisplay;

    @Expose
    @SerializedName("quizzesWithDimensions")
    public List<String> quizzesWithDimensions = new ArrayList<>();

    @Expose
    public List<ApiTestsSphere> testSpheres = new ArrayList<>();

    @Expose
    public List<ApiTestAnalysisMessage> testAnalysisMessages = new ArrayList<>();

}
