/*
 * Abstract value type for progress on a chapter check; create builds it with contentType fixed to
 * ContentType.CHAPTER and null as the final constructor argument. Besides the Progression
 * accessors it carries a ChapterCheckProgressionStatus.
 */
package com.jaldevan.balthazar.android.core.model.content.progression;

import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentType;

import java.util.Map;

public abstract class ChapterCheckProgression implements Progression {

    /**
     * Public so a Progression's contentType() can be compared against it without an instance.
     */
    public static final ContentType CONTENT_TYPE = ContentType.CHAPTER;

    public static ChapterCheckProgression create(String appId,
                                                 ContentChild content,
                                                 ContentChild context,
                                                 Map<String, String> idsMap,
                                                 ChapterCheckProgressionStatus status) {
        return new AutoValue_ChapterCheckProgression(appId, content, CONTENT_TYPE, context, idsMap, status, null);
    }

    @Override
    public abstract String appId();

    @Override
    public abstract ContentChild content();

    @Override
    public abstract ContentType contentType();

    @Override
    public abstract ContentChild context();

    @Override
    public abstract Map<String, String> idsMap();

    @Override
    public abstract ContentChild parent();

    public abstract ChapterCheckProgressionStatus status();

}
