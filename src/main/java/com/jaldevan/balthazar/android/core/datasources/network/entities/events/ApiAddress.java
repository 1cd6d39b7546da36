/*
 * Holds an event's postal address as five public string fields, each marked @Expose for Gson
 * serialization.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.events;

import com.google.gson.annotations.Expose;

public class ApiAddress {

    @Expose
    public String cityName;
    @Expose
    public String countryCode;
    @Expose
    public String countryName;
    @Expose
    public String streetAddress;
    @Expose
    public String zipCode;

}
