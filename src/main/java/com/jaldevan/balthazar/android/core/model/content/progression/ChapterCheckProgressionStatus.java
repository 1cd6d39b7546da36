package com.jaldevan.balthazar.android.core.model.content.progression;

/**
 * Whether the user ticked a chapter course as read.
 */
public enum ChapterCheckProgressionStatus {
    CHECKED("checked"),
    UNCHECKED("unchecked");

    private final String apiValue;

    ChapterCheckProgressionStatus(String apiValue) {
        this.apiValue = apiValue;
    }

    public String apiValue() {
        return apiValue;
    }

    /**
     * Unknown or null values give null.
     */
    public static ChapterCheckProgressionStatus fromApiValue(String apiValue) {
        for (ChapterCheckProgressionStatus status : values()) {
            // equals is called on the constant, so a null input gives false rather than throwing.
            if (status.apiValue.equals(apiValue)) {
                return status;
            }
        }
        return null;
    }
}
