package com.jaldevan.balthazar.android.core.datasources.network.entities.forms;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One choice of a select field; iconMedia is a media id. A choice may open a sub field whose own
 * options only use title and value.
 */
public class ApiFormFieldOption {

    @Expose
    public String title;

    @Expose
    public String value;

    @Expose
    public String iconMedia;

    @Expose
    public ApiFormFieldOptionDisplayCondition displayIf;

    @Expose
    public ApiFormSubField subField;

    /**
     * Its options reuse ApiFormFieldOption, so Gson also reads any subField nested deeper.
     */
    public static class ApiFormSubField {

        @Expose
        public String title;

        @Expose
        public List<ApiFormFieldOption> options;

        @Expose
        public List<ApiFormFieldValidation> validation;
    }
}
