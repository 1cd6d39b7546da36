package com.jaldevan.balthazar.android.core.datasources.storage.files.entities;

/**
 * One profile field of a stored user; values read back from JSON keep Gson's types (numbers as
 * doubles).
 */
public class FileUserProfileField {

    public String name;
    public String title;
    public Object value;
    /**
     * Both values are copied as they are, with no conversion.
     */
    public Object valueId;
}
