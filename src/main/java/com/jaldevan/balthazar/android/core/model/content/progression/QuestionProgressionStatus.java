package com.jaldevan.balthazar.android.core.model.content.progression;

/**
 * State of a question, as stored under the "state" key of its progression.
 */
public enum QuestionProgressionStatus {
    CORRECT("correct"),
    INCORRECT("incorrect"),
    UNANSWERED("unanswered");

    private final String apiValue;

    QuestionProgressionStatus(String apiValue) {
        this.apiValue = apiValue;
    }

    public String apiValue() {
        return apiValue;
    }

    /**
     * Unknown or null values give null.
     */
    public static QuestionProgressionStatus fromApiValue(String apiValue) {
        for (QuestionProgressionStatus status : values()) {
            // Only the exact strings match, so "Correct" gives null like an unknown value.
            if (status.apiValue.equals(apiValue)) {
                return status;
            }
        }
        return null;
    }
}
