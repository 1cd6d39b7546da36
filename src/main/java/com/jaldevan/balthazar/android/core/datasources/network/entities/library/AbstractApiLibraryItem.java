package com.jaldevan.balthazar.android.core.datasources.network.entities.library;

import com.google.gson.annotations.Expose;

/**
 * A node of the library tree; contentType tells a book ("librarybook") from a box ("librarybox").
 */
public abstract class AbstractApiLibraryItem {

    /**
     * Abstract, so Gson cannot build it; values must be read as a concrete subclass.
     */
    @Expose
    public String id;

    @Expose
    public String contentType;
}
