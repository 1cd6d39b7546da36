/*
 * Carries one event as received from the network in plain public fields marked @Expose for Gson.
 * ApiEvent$$JsonObjectMapper reads and writes it and keeps these initial values for any key absent
 * from the JSON.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.events;

import com.google.gson.annotations.Expose;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiChild;
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiCampus;
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorId;

import java.util.ArrayList;
import java.util.List;

public class ApiEvent {

    @Expose
    public ApiAddress address;
    @Expose
    public String appIds;
    @Expose
    public List<ApiCampus> campusArray;
    @Expose
    public String content;
    @Expose
    public String contentType;
    @Expose
    public String dateEnd;
    @Expose
    public String dateStart;
    @Expose
    public boolean entireDays;
    @Expose
    public String externalLink;
    @Expose
    public String form;
    @Expose
    public String id;
    /**
     * linksToItem and medias start empty rather than null, so code can iterate them when the JSON
     * lacked the key; an explicit non-array value still sets null.
     */
    @Expose
    public List<ApiChild> linksToItem = new ArrayList();
    @Expose
    public List<ApiChild> medias = new ArrayList();
    @Expose
    public String name;
    @Expose
    public String publishState;
    /**
     * This stays true when the key is absent; the mapper writes it on every serialize.
     */
    @Expose
    public boolean registrationEnabled = true;
    @Expose
    public String sponsorId;
    @Expose
    public List<ApiSponsorId> sponsorsArray;
    @Expose
    public Object tags;
    @Expose
    public String title;
    @Expose
    public String type;

}
