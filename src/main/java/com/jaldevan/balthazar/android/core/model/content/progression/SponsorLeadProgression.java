/*
 * Abstract value type for a sponsor lead's progress; create builds an
 * AutoValue_SponsorLeadProgression with contentType fixed to ContentType.UNKNOWN and parent set to
 * null. That subclass rejects a null content or status with NullPointerException, while appId,
 * context and idsMap may be null.
 */
package com.jaldevan.balthazar.android.core.model.content.progression;

import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentType;

import java.util.Map;

public abstract class SponsorLeadProgression implements Progression {

    public static final ContentType CONTENT_TYPE = ContentType.UNKNOWN;

    public static SponsorLeadProgression create(String appId,
                                         ContentChild content,
                                         ContentChild context,
                                         Map<String, String> idsMap,
                                         SponsorLeadProgressionStatus status) {
        return new AutoValue_SponsorLeadProgression(appId, content, CONTENT_TYPE, context, idsMap, status, null);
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

    /**
     * Always null for instances made by create, since it passes no parent.
     */
    @Override
    public abstract ContentChild parent();

    public abstract SponsorLeadProgressionStatus status();

}
