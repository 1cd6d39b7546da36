package com.jaldevan.balthazar.android.core.datasources.analytics;

/**
 * Values sent as analytics parameters.
 */
public final class AnalyticsConstants {

    /**
     * Private, so this holder of constants is never instantiated.
     */
    private AnalyticsConstants() {
    }

    /**
     * How a student contacted a sponsor.
     */
    public enum CONTACT_METHOD {
        CALL,
        BROCHURE,
        MESSENGER,
        WHATSAPP
    }

    /**
     * Kind of studied content, sent as "study_type".
     */
    public enum STUDY_CONTENT_TYPE {
        COURSE("course"),
        QUIZ("quiz"),
        QUIZ_RESULT("quiz_result"),
        ANNAL_QUIZ("annal_quiz"),
        ANNAL_QUIZ_RESULT("annal_quiz_result");

        /**
         * Public and final, read as is: the value sent, for example QUIZ_RESULT sends quiz_result.
         */
        public final String analyticsValue;

        STUDY_CONTENT_TYPE(String analyticsValue) {
            this.analyticsValue = analyticsValue;
        }
    }
}
