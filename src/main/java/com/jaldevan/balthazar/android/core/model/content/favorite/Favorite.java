/*
 * Public face of a favorite: create builds the immutable implementation, passing contentId through
 * as id, and the constants name content-type strings.
 */
package com.jaldevan.balthazar.android.core.model.content.favorite;

import com.jaldevan.balthazar.android.core.model.content.Content;

public abstract class Favorite implements Content {
    @Deprecated
    public static final String CONTENT_TYPE_COURSE = "course";
    public static final String CONTENT_TYPE_CHAPTER = "chapter";
    @Deprecated
    public static final String CONTENT_TYPE_QUIZ = "quiz";

    /**
     * Throws NullPointerException if contextId or contentType is null. contentType is not checked
     * against the constants.
     */
    public static Favorite create(String contentId, String contextId, String contentType){
        return new AutoValue_Favorite(contentId, contextId, contentType);
    }

    @Override
    public abstract String id();

    public abstract String contextId();

    public abstract String contentType();
}
