package com.jaldevan.balthazar.android.core.datasources.network.entities.user;

import com.google.gson.annotations.Expose;

/**
 * One field of the member profile. value and valueId keep whatever JSON the server sends (text,
 * boolean, list or object); valueId is the id of a chosen option.
 */
public class ApiProfileField {

    @Expose
    public String name;

    @Expose
    public String title;

    @Expose
    public Object value;

    @Expose
    public Object valueId;
}
