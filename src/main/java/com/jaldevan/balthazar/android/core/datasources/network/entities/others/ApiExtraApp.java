/*
 * Three exposed strings naming another app: its id, display name and API key.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.others;

import com.google.gson.annotations.Expose;

public class ApiExtraApp {

    @Expose
    public String id;

    @Expose
    public String name;

    @Expose
    public String apiKey;
}
