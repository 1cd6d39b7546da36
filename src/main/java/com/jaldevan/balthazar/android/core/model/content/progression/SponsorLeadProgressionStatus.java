package com.jaldevan.balthazar.android.core.model.content.progression;

/**
 * State of a lead sent (or not yet) to a sponsor.
 */
public enum SponsorLeadProgressionStatus {
    COMPLETED("completed"),
    NOT_COMPLETED("notCompleted");

    private final String apiValue;

    SponsorLeadProgressionStatus(String apiValue) {
        this.apiValue = apiValue;
    }

    public String apiValue() {
        return apiValue;
    }

    /**
     * Unknown or null values give null.
     */
    public static SponsorLeadProgressionStatus fromApiValue(String apiValue) {
        for (SponsorLeadProgressionStatus status : values()) {
            // equals is called on the constant, so a null input simply falls through to null.
            if (status.apiValue.equals(apiValue)) {
                return status;
            }
        }
        return null;
    }
}
