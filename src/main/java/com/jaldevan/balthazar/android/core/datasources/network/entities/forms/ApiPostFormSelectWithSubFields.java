package com.jaldevan.balthazar.android.core.datasources.network.entities.forms;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A selected option sent with the ids chosen in its sub field.
 */
public class ApiPostFormSelectWithSubFields {

    @Expose
    public String id;

    /**
     * Ids chosen in the sub field of the option named by id.
     */
    @Expose
    public List<String> subfieldIds;
}
