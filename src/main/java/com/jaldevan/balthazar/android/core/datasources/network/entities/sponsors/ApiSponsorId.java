/*
 * Gson-bound sponsor reference of an id and a name; ApiSponsorInfo reads its sponsorId through a
 * dedicated adapter.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiSponsorId {

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("name")
    public String name;
}
