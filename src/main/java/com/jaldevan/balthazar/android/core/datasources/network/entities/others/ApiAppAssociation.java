/*
 * Three exposed strings linking an app id to a typed value.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.others;

import com.google.gson.annotations.Expose;

public class ApiAppAssociation {

    @Expose
    public String appId;

    @Expose
    public String type;

    @Expose
    public String value;
}
