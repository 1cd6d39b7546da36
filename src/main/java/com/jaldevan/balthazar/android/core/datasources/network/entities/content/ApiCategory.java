/*
 * Gson model for one content category. It holds scalar attributes, a raw payload, lists of child
 * and media references, and two string arrays.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.content;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ApiCategory {

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("id")
    public String id;

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("title")
    public String title;

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("description")
    public String description;

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("lockState")
    public String lockState;

    /**
     * Boxed, so a missing or null key stays null and differs from an explicit false.
     */
    @SuppressWarnings("unused")
    @Expose
    @SerializedName("locked")
    public Boolean locked;

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("deeplink")
    public String deeplink;

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("displayType")
    public String displayType;

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("bristolColorCode")
    public String bristolColorCode;

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("displayColorCode")
    public String displayColorCode;

    /**
     * Read from the snake_case key payload_schema, while the Java field uses camel case.
     */
    @SuppressWarnings("unused")
    @Expose
    @SerializedName("payload_schema")
    public String payloadSchema;

    /**
     * Kept as a raw JsonElement tree, so any JSON shape is accepted without a fixed Java type.
     */
    @SuppressWarnings("unused")
    @Expose
    @SerializedName("payload")
    public JsonElement payload;

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("mediaIcon")
    public String mediaIcon;

    @SuppressWarnings("unused")
    @Expose
    public String customerMedia;

    @SuppressWarnings("unused")
    @Expose
    public String customerWebLink;

    @SuppressWarnings("unused")
    @Expose
    public String customerBaseline;

    @SuppressWarnings("unused")
    @Expose
    public String customerSponsorId;

    @SuppressWarnings("unused")
    @Expose
    public String customerSponsorInfo;

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("appId")
    public String appId;

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("contentType")
    public String contentType;

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("content")
    public String content;

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("highlightTag")
    public String highlightTag;

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("libraryType")
    public String libraryType;

    /**
     * Declared as Object, so Gson fills it with whatever the JSON holds, such as a string, a map,
     * a list, or a Double for a number.
     */
    @SuppressWarnings("unused")
    @Expose
    @SerializedName("seeAllButtonText")
    public Object seeAllButtonText;

    // List of ApiChild child categories
    @SuppressWarnings("unused")
    @Expose
    @SerializedName("categories")
    public List<ApiChild> categories = new ArrayList<>();

    // List of ApiChild medias
    @SuppressWarnings("unused")
    @Expose
    @SerializedName("medias")
    public List<ApiChild> medias = new ArrayList<>();

    // List of ApiChild objects
    @SuppressWarnings("unused")
    @Expose
    @SerializedName("children")
    public List<ApiChild> children = new ArrayList<>();

    /**
     * Lists start empty, so an absent key leaves an empty list instead of null when Gson builds
     * the object through its default constructor. An explicit JSON null still replaces it with
     * null.
     */
    @SuppressWarnings("unused")
    @Expose
    @SerializedName("annalsArray")
    public List<String> annalsArray = new ArrayList<>();

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("essentialsArray")
    public List<String> essentialsArray = new ArrayList<>();

}
