/*
 * Describes an application by id, title, store identifier and icon, as a Content item. create
 * delegates to AutoValue_ApplicationDescription, which rejects a null id, title or playStoreAppId
 * but accepts a null icon.
 */
package com.jaldevan.balthazar.android.core.model.others;

import com.jaldevan.balthazar.android.core.model.content.Content;
import com.jaldevan.balthazar.android.core.model.content.media.Media;

public abstract class ApplicationDescription implements Content {

    @Override
    public abstract String id();
    public abstract String title();
    public abstract String playStoreAppId();
    public abstract Media icon();

    public static ApplicationDescription create(String id, String title, String playStoreAppId, Media icon) {
        return new AutoValue_ApplicationDescription(id, title, playStoreAppId, icon);

    }
}
