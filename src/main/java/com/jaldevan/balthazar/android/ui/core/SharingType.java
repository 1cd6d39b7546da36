/*
 * Lists the kinds of content the app can share, each with a deeplink path format resource, a
 * message text, a variant of that text without a smiley, an optional subject and an analytics
 * value string. Three constructors fill the same six fields. The shorter ones use the same text
 * for both message variants, set no deeplink inside the label and set subject 0. The getters
 * return these fields unchanged.
 */
package com.jaldevan.balthazar.android.ui.core;

import com.jaldevan.balthazar.android.R;

public enum SharingType {

    COURSE(R.string.app_deeplink_course_path_string_format_compat, R.string.alias_sharingScreen_shareCourse_text, "course"),
    QUIZ(R.string.app_deeplink_quiz_path_string_format_compat, R.string.alias_sharingScreen_shareQuiz_text, "quiz"),
    ANNALS_QUIZ(R.string.app_deeplink_annals_quiz_path_string_format, R.string.sharingScreen_shareAnnalsQuiz_text, "annal_quiz"),
    EXAM(R.string.app_deeplink_exam_path_string_format_compat, R.string.sharingScreen_shareExam_text, "exam"),
    TESTING(R.string.app_deeplink_testing_path_string_format_compat, R.string.sharingScreen_shareTest_text, "testing"),
    ANNALS(R.string.app_deeplink_annals_path_string_format, R.string.sharingScreen_shareAnnal_text, "annal"),

    /**
     * Result entries reuse the deeplink format of the content they come from, so a quiz result and
     * a quiz link use the same kind of path and differ only in text and analytics value.
     */
    RESULT_QUIZ(R.string.app_deeplink_quiz_path_string_format_compat, R.string.alias_sharingScreen_shareQuizResults_text, "result_quiz"),
    RESULT_EXAM(R.string.app_deeplink_exam_path_string_format_compat, R.string.sharingScreen_shareExamResults_text, "result_exam"),
    RESULT_TESTING(R.string.app_deeplink_testing_path_string_format_compat, R.string.sharingScreen_shareTestResults_text, "result_testing"),
    /**
     * getAnalyticsValue returns null for these two, and also for the three ranking and snapshot
     * entries below.
     */
    RESULT_QUIZ_OF_DAY(R.string.app_deeplink_application_path_string_format , R.string.alias_sharingScreen_shareQuizOfDayResults_text, null),
    RESULT_QUIZ_CUSTOM(R.string.app_deeplink_application_path_string_format, R.string.alias_sharingScreen_shareCustomQuizResults_text, null),
    RESULT_ANNALS_QUIZ(R.string.app_deeplink_annals_quiz_path_string_format,  R.string.alias_sharingScreen_shareAnnalsQuizResults_text, "annal_quiz_result"),

    /**
     * Analytics values are not unique: the application entries and TRAINING_PLANNING all report
     * "application", and both event entries report "event_subscription", so a value cannot be
     * mapped back to one constant.
     */
    APPLICATION(R.string.app_deeplink_application_path_string_format, R.string.alias_sharingScreen_shareApplication_text, "application"),
    APPLICATION_AS_PARENT(R.string.app_deeplink_application_path_string_format, R.string.parent_sharingScreen_shareApplication_text, "application"), // PARENT ONLY
    TRAINING_PLANNING(R.string.app_deeplink_trainingPlanning_path, R.string.sharingScreen_trainingPlanning_text, "application"),
    EVENT(R.string.app_deeplink_event_path_string_format, R.string.sharingScreen_shareEvent_text, "event_subscription"),
    EVENT_NO_SPONSOR_INFO(R.string.app_deeplink_event_path_string_format, R.string.sharingScreen_shareEventNoSponsorInfo_text, "event_subscription"),

    APPLICATION_FROM_DISCIPLINE(R.string.app_deeplink_application_path_string_format, R.string.sharingScreen_shareApplication_text, "app_home"),

    /**
     * A deeplink id of 0 means the entry has no deeplink format; 0 is never a valid resource id,
     * and resolving it with getString throws Resources.NotFoundException.
     */
    QUIZ_WEB_LINK(0, R.string.sharingScreen_shareQuizResults_challengeWebLink_text, "quiz"),
    QUIZ_PARENTS_GOOD_SCORE(0, R.string.sharingScreen_shareQuizResults_parents_text, R.string.sharingScreen_shareQuizResults_parents_text_no_smiley, "quiz"),
    /**
     * All three ids are 0 and the analytics value is null, so these entries carry no text or
     * deeplink from this enum.
     */
    MEMBER_RANKING(0, 0, 0, null),
    SNAP_RANKING(0, 0, 0, null),
    SNAP_QUIZ_RESULTS(0, 0, 0, null),

    /**
     * The only entry built with the six-argument constructor: its deeplink is already part of the
     * label text and it has a share subject. Every other entry reports false and subject 0.
     */
    FAMILY_INVITE(R.string.app_deeplink_family_invitation_string_format, R.string.family_parentShareCodePopup_shareMessage_text, R.string.family_parentShareCodePopup_shareMessage_text_no_smiley,null, true, R.string.family_parentShareCodePopup_shareSubject_text);

    private final int deeplinkPathStringFormResId    ;
    private final int sharingTextResId               ;
    private final int sharingTextNoSmileyResId       ;
    private final String analyticsValue;
    private final boolean deeplinkInTheLabel;
    private final int sharingSubjectResId;

    private SharingType(int deeplinkPathStringFormResId, int pSharingTextResId, String pAnalyticsValue) {

        this.deeplinkPathStringFormResId   = deeplinkPathStringFormResId;
        sharingTextResId                   = pSharingTextResId;
        // With a single text id, the no-smiley variant is the same text, so
        // getSharingTextNoSmileyResId returns 0 only when the text id itself is 0.
        this.sharingTextNoSmileyResId      = pSharingTextResId;
        analyticsValue                     = pAnalyticsValue;
        this.deeplinkInTheLabel            = false;
        this.sharingSubjectResId           = 0;
    }

    private SharingType(int deeplinkPathStringFormResId, int pSharingTextResId, int pSharingTextNoSmileyResId, String pAnalyticsValue) {

        this.deeplinkPathStringFormResId   = deeplinkPathStringFormResId;
        sharingTextResId                   = pSharingTextResId;
        sharingTextNoSmileyResId           = pSharingTextNoSmileyResId;
        analyticsValue                     = pAnalyticsValue;
        this.deeplinkInTheLabel            = false;
        this.sharingSubjectResId           = 0;
    }

    private SharingType(int deeplinkPathStringFormResId, int pSharingTextResId, int pSharingTextNoSmileyResId, String pAnalyticsValue, boolean deeplinkInTheLabel, int sharingSubjectResId) {

        this.deeplinkPathStringFormResId   = deeplinkPathStringFormResId;
        sharingTextResId                   = pSharingTextResId;
        sharingTextNoSmileyResId           = pSharingTextNoSmileyResId;
        analyticsValue                     = pAnalyticsValue;
        this.deeplinkInTheLabel            = deeplinkInTheLabel;
        this.sharingSubjectResId           = sharingSubjectResId;
    }

    public boolean isDeeplinkAlreadyInTheLabel() { return this.deeplinkInTheLabel;    }


    public int getDeeplinkPathStringFormResId()      { return deeplinkPathStringFormResId   ; }

    public int getSharingTextResId()                 { return sharingTextResId              ; }

    public String getAnalyticsValue()                {return analyticsValue;}

    public int getSharingTextNoSmileyResId()         { return sharingTextNoSmileyResId      ; }
    public int getSharingSubjectResId()        { return sharingSubjectResId      ; }
}
