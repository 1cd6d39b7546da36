/*
 * Abstract value type for an exam attempt; create builds it with contentType fixed to
 * ContentType.UNKNOWN and null as the final constructor argument. Besides the Progression
 * accessors it carries an ExamProgressionStatus and a timeElapsed count held as a plain int.
 */
package com.jaldevan.balthazar.android.core.model.content.progression;

import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentType;

import java.util.Map;

public abstract class ExamProgression implements Progression {

    public static final ContentType CONTENT_TYPE = ContentType.UNKNOWN;

    public static ExamProgression create(String appId,
                                         ContentChild content,
                                         ContentChild context,
                                         Map<String, String> idsMap,
                                         ExamProgressionStatus status,
                                         int timeElapsed) {
        return new AutoValue_ExamProgression(appId, content, CONTENT_TYPE, context, idsMap, status, timeElapsed, null);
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

    public abstract ExamProgressionStatus status();

    /**
     * create passes the caller's value through unchanged, including zero or negative numbers.
     */
    public abstract int timeElapsed();

}
