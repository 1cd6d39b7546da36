package com.jaldevan.balthazar.android.core.model.content.progression;

/**
 * State of an exam, as stored under the "state" key of its progression.
 */
public enum ExamProgressionStatus {
    NOT_STARTED("notStarted"),
    IN_PROGRESS("inProgress"),
    FINISHED("finished");

    private final String apiValue;

    ExamProgressionStatus(String apiValue) {
        this.apiValue = apiValue;
    }

    public String apiValue() {
        return apiValue;
    }

    /**
     * Unknown or null values give null.
     */
    public static ExamProgressionStatus fromApiValue(String apiValue) {
        for (ExamProgressionStatus status : values()) {
            // The comparison is case-sensitive, and a null input matches nothing.
            if (status.apiValue.equals(apiValue)) {
                return status;
            }
        }
        return null;
    }
}
