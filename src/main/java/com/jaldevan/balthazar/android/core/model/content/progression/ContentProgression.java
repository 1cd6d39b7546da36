/*
 * Abstract value type holding answer counts for one piece of content within a category. create
 * wraps the Content and the Category in ContentChild, tags the result ContentType.UNKNOWN and
 * passes null for three other reference arguments.
 */
package com.jaldevan.balthazar.android.core.model.content.progression;

import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Content;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentType;

import java.util.Map;

public abstract class ContentProgression implements Progression {

    /**
     * No range checks are made: negative counts, or correct plus incorrect exceeding total, are
     * stored as given.
     */
    public static ContentProgression create(Content content,
                                            Category category,
                                            int numberOfContentCorrect,
                                            int numberOfContentIncorrect,
                                            int numberOfContentTotal) {
        return new AutoValue_ContentProgression(null, null, new ContentChild(content), ContentType.UNKNOWN,
                new ContentChild(category), null, numberOfContentCorrect, numberOfContentIncorrect,
                numberOfContentTotal);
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

    public abstract int numberOfContentCorrect();

    public abstract int numberOfContentIncorrect();

    public abstract int numberOfContentTotal();

    /**
     * Derived, not stored: correct 3 and incorrect 2 give 5, whatever numberOfContentTotal holds;
     * sums past Integer.MAX_VALUE wrap to negative.
     */
    public int numberOfContentCompleted() {
        return numberOfContentCorrect() + numberOfContentIncorrect();
    }

}
