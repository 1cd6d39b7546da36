package com.jaldevan.balthazar.android.core.model.others;

/**
 * Another application of the same account whose content can be synchronized, with its API key.
 */
public final class ExtraApp {

    private final String id;
    private final String name;
    private final String apiKey;

    private ExtraApp(String id, String name, String apiKey) {
        this.id = id;
        this.name = name;
        this.apiKey = apiKey;
    }

    /**
     * Stored as given; nothing here checks that id, name or apiKey are set.
     */
    public static ExtraApp create(String id, String name, String apiKey) {
        return new ExtraApp(id, name, apiKey);
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public String apiKey() {
        return apiKey;
    }
}
