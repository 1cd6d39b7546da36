package com.jaldevan.balthazar.android.core.datasources.network.entities.progression;

import com.google.gson.annotations.Expose;
import com.jaldevan.balthazar.android.core.datasources.model.ProgressionValue;

/**
 * One key/value pair of a progression, with the content, context and parent it belongs to; a
 * progression is sent and received as one such row per key.
 */
public class ApiProgression implements ProgressionValue {

    @Expose
    public String id;

    @Expose
    public String key;

    /**
     * Every value travels as a string, whatever it holds.
     */
    @Expose
    public String value;

    @Expose
    public String contentId;

    @Expose
    public String contentModel;

    @Expose
    public String contentType;

    @Expose
    public String contextId;

    @Expose
    public String contextModel;

    @Expose
    public String parentId;

    @Expose
    public String parentModel;

    @Expose
    public String appId;

    /**
     * ProgressionValue exposes only id, key and value. The content, context, parent and app fields
     * are reachable only through this class.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}
