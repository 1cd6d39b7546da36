/*
 * Gson-bound box of the My Future screen, carrying a title, colors, an icon, a deeplink, an
 * empty-state message, domain-matching flags and child items; since it extends ApiMyFutureItem,
 * boxes can nest.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ApiMyFutureBox extends ApiMyFutureItem {

    /**
     * These primitive flags read as false when their key is absent.
     */
    @Expose
    public boolean hidden;

    @Expose
    public boolean doNotShuffle;

    @Expose
    public String type;

    @Expose
    public String title;

    @Expose
    public String backgroundColor;

    @Expose
    public String libraryBook;

    @Expose
    public boolean matchMyWishedDomainsRoot;

    @Expose
    public boolean matchMyWishedDomains;

    @Expose
    public boolean matchOtherWishedDomains;

    @Expose
    public List<ApiMyFutureItem> children;

    @Expose
    public String emptyMessage;

    @Expose
    public String icon;

    @Expose
    public String deeplink;

    @Expose
    public String appEventSectionId;
}
