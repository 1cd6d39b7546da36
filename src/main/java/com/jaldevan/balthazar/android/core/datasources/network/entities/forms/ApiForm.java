/*
 * Plain Gson-mapped data: every field carries the Expose annotation, so a Gson set to read only
 * exposed members fills each one by its JSON key and leaves absent lists null.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.forms;

import com.google.gson.annotations.Expose;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiMedia;

import java.util.List;

/**
 * A profiling form: its steps of fields, the medias they show and the hidden values sent along.
 */
public class ApiForm {

    @Expose
    public String id;

    @Expose
    public String name;

    @Expose
    public String title;

    @Expose
    public List<ApiFormStep> steps;

    @Expose
    public List<ApiMedia> medias;

    @Expose
    public List<ApiFormHiddenField> hiddenFields;

    public static class ApiFormStep {

        @Expose
        public String name;

        @Expose
        public String title;

        @Expose
        public List<ApiFormField> fields;

        /**
         * Primitive, so a step with no "locked" key reads as false.
         */
        @Expose
        public boolean locked;
    }

    public static class ApiFormHiddenField {

        @Expose
        public String name;

        @Expose
        public String title;

        @Expose
        public String value;

        /**
         * Shares its type with ApiFormFieldOption.displayIf, so conditions on hidden fields and on
         * options have one JSON shape.
         */
        @Expose
        public ApiFormFieldOptionDisplayCondition displayIf;
    }
}
