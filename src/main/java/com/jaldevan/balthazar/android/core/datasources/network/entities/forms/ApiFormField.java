/*
 * Gson-bound description of one form field as the server sends it. It holds the field's identity,
 * display text, input type, current values, choice options, validation rules, autocomplete and
 * remote-fetch settings, rendering templates and a visibility condition, and each field reads the
 * JSON key named in its @SerializedName.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.forms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiChild;

import java.util.List;

public class ApiFormField
{

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("label")
    public String label;

    @Expose
    @SerializedName("type")
    public String type;

    /**
     * value, memberValue and values are declared Object, so Gson fills them with whatever shape
     * the JSON holds, and callers must check the runtime type before casting.
     */
    @Expose
    @SerializedName("value")
    public Object value;

    @Expose
    @SerializedName("memberValue")
    public Object memberValue; // can be object of that of type basic

    @Expose
    @SerializedName("values")
    public Object values;

    @Expose
    @SerializedName("options")
    public List<ApiFormFieldOption> options;

    @Expose
    @SerializedName("validation")
    public List<ApiFormFieldValidation> validation;

    @Expose
    @SerializedName("autocomplete")
    public Boolean autocomplete;

    /**
     * Primitive, so a missing key reads as false, while autocomplete, multiple and randomOrder are
     * Boolean and stay null when absent.
     */
    @Expose
    @SerializedName("getFromAPICall")
    public boolean getFromAPICall;

    @Expose
    @SerializedName("fetchURI")
    public String fetchURI;

    @Expose
    @SerializedName("multiple")
    public Boolean multiple;

    @Expose
    @SerializedName("placeholder")
    public String placeholder;

    /**
     * A missing key leaves 0, as it does for nbDisplayMax.
     */
    @Expose
    @SerializedName("autocompleteMinCharacters")
    public int autocompleteMinCharacters;

    @Expose
    @SerializedName("randomOrder")
    public Boolean randomOrder;

    @Expose
    @SerializedName("nbDisplayMax")
    public int nbDisplayMax;

    @Expose
    @SerializedName("template")
    public String template;

    @Expose
    @SerializedName("iconTemplate")
    public String iconTemplate;

    @Expose
    @SerializedName("labelLinks")
    public List<ApiChild> labelLinks;

    @Expose
    @SerializedName("displayIf")
    public ApiFormFieldOptionDisplayCondition displayIf;

}
