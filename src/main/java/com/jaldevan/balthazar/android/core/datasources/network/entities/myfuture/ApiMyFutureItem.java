package com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture;

import com.google.gson.annotations.Expose;

/**
 * An item of the MyFuture tree: a box, or a sponsor when contentType is "sponsors".
 */
public abstract class ApiMyFutureItem {

    /**
     * Abstract, so Gson cannot build it; read it as a concrete subclass.
     */
    @Expose
    public String id;

    @Expose
    public String contentType;
}
