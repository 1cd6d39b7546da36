/*
 * Abstract value type for one named profile entry with an optional title, value and value id;
 * create requires a non-null name.
 */
package com.jaldevan.balthazar.android.core.model.user;

public abstract class UserProfileField {

    public static UserProfileField create(String name, String title, Object value, Object valueId) {
        return new AutoValue_UserProfileField(name, title, value, valueId);
    }

    public abstract String name();
    public abstract String title();
    public abstract Object value();
    public abstract Object valueId();
}
