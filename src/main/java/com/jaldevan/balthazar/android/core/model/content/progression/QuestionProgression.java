package com.jaldevan.balthazar.android.core.model.content.progression;

import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentType;

import java.util.List;
import java.util.Map;

/**
 * Question progression; a question can count as answered through its status together with the
 * indexes it holds.
 */
public abstract class QuestionProgression implements Progression {

    public static final ContentType CONTENT_TYPE = ContentType.QUESTION;

    public static QuestionProgression create(String appId,
                                             ContentChild content,
                                             ContentChild context,
                                             Map<String, String> idsMap,
                                             QuestionProgressionStatus status,
                                             List<Integer> questionsAnsweredIndexes,
                                             ContentChild parent) {
        // The generated constructor takes parent before idsMap, which is not the order of this
        // factory's parameters. Keep the positions matched if either one changes.
        return new AutoValue_QuestionProgression(appId, content, CONTENT_TYPE, context, parent, idsMap, status,
                questionsAnsweredIndexes);
    }

    /**
     * @return true if question has one answer selected with the weird parameter principle
     * in mind (status.UNANSWERED but questionsAnsweredIndexes non null -> answered)
     */
    public boolean isAnswered() {
        // In every branch at least one valid index is required. A null or UNANSWERED status is
        // accepted when such an index exists.
        return (status() != null &&
                status() != QuestionProgressionStatus.UNANSWERED &&
                areAnsweredIndexesValid()) ||
                (status() == null || status() == QuestionProgressionStatus.UNANSWERED) &&
                areAnsweredIndexesValid();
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

    public abstract QuestionProgressionStatus status();

    public abstract List<Integer> questionsAnsweredIndexes();

    /**
     * Used to verify the questionsAnsweredIndexes field
     *
     * @return true if valid;
     * false otherwise (null, empty array, only invalid answer indexes)
     */
    private boolean areAnsweredIndexesValid() {
        // A null list and an empty list are handled the same way, as not answered.
        if (questionsAnsweredIndexes() == null || questionsAnsweredIndexes().isEmpty()) {
            return false;
        }
        for (Integer answerIndex : questionsAnsweredIndexes()) {
            // One non-negative entry is enough; null and negative entries are skipped.
            if (answerIndex != null && answerIndex >= 0) {
                return true;
            }
        }
        return false;
    }

}
