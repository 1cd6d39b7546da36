/*
 * Gson-bound sponsor entry that extends ApiMyFutureItem, so it can sit among a box's children. It
 * carries the sponsor's texts, links and contact channels, campuses, contents, media, an attached
 * quiz and form, and flags for display and for which actions are offered.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiChild;
import com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture.ApiMyFutureItem;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.gson.ApiSponsorIdFasterDeserializer;

import java.util.ArrayList;
import java.util.List;

public class ApiSponsorInfo extends ApiMyFutureItem
{

    @Expose
    @SerializedName("openURLinExternalBrowser")
    public boolean openURLinExternalBrowser;

    @Expose
    @SerializedName("tags")
    public List<String> tags;

    @Expose
    @SerializedName("displayFirstPosition")
    public boolean displayFirstPosition;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("excerpt")
    public String excerpt;

    @Expose
    @SerializedName("displayColor")
    public String displayColor;

    @Expose
    public String quiz;

    @Expose
    public String quizTitle;

    @Expose
    @JsonAdapter(ApiSponsorIdFasterDeserializer.class)
    @SerializedName("sponsorId")
    public ApiSponsorId sponsorId;

    @Expose
    @SerializedName("displayUrlLabel")
    public String displayUrlLabel;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("url")
    public String url;

    @Expose
    @SerializedName("whatsappUrl")
    public String whatsappUrl;

    /**
     * Primitive flags default to false when absent.
     */
    @Expose
    @SerializedName("callActivated")
    public boolean callActivated;

    @Expose
    @SerializedName("brochureActivated")
    public boolean brochureActivated;

    @Expose
    @SerializedName("form")
    public String form;

    @Expose
    @SerializedName("campusArray")
    public List<ApiCampus> campusArray;

    @Expose
    @SerializedName("messengerUrl")
    public String messengerUrl;

    @Expose
    public List<ApiSponsorContent> contents;

    @Expose
    @SerializedName("sponsorsArray")
    public List<ApiSponsorId> sponsorsArray;

    @Expose
    @SerializedName("forceDisplayOfUrl")
    public boolean forceDisplayOfUrl;

    @Expose
    @SerializedName("publishState")
    public String publishState;

    @Expose
    public boolean emailDeliverableCheckEnabled;

    /**
     * Starts empty, so a missing key leaves an empty list; an explicit JSON null still sets the
     * field to null.
     */
    @Expose
    @SerializedName("medias")
    public List<ApiChild> medias = new ArrayList<>();
}
