/*
 * Fixed catalogue of reportable user events, each constant tied to the literal event-name string
 * it carries. The string, not the Java constant name, is what actionName() exposes, so
 * VIEW_DISCIPLINE yields startStudy while name() would yield VIEW_DISCIPLINE. Constants are handed
 * to IAnalyticsManager.sendAction together with a map of string dimensions. Editing a string
 * changes the name a caller reads for that constant, while renaming or reordering constants leaves
 * the strings unchanged.
 */
package com.jaldevan.balthazar.android.core.datasources.analytics;

public enum AnalyticsAction {

    /**
     * Strings are exact, case-sensitive literals. LOGIN carries logIn with a capital I, and
     * SUCCESSFULLY_SUBMIT_PASSWORD_FORGOTTEN carries passwordNew, so a string cannot be derived
     * from the Java name.
     */
    FIRST_OPEN("firstOpen"),
    BEGIN("begin"),
    SIGN_UP("signUp"),
    FIRST_SIGN_UP_BEGIN("firstSignUpBegin"),
    FIRST_SIGN_UP_ENDED("firstSignUpEnded"),
    LOGIN("logIn"),
    START_PROFILING("profilingStart"),
    VALIDATE_PROFILING_STEP("profilingStep"),
    SUBMIT_PROFILING("profilingSubmit"),
    SUBMIT_FIRST_PROFILING("firstProfilingSubmit"),
    SUBMIT_PROFILING_LEVEL_OF_EDUCATION("profilingSubmitLevelOfEducation"),
    SUBMIT_PROFILING_CURRENT_DEGREE("profilingSubmitCurrentDegree"),
    SUBMIT_PROFILING_GENDER_FILLED("genderFilled"),
    SUBMIT_PROFILING_PHONE_FILLED("phoneFilled"),
    PROFILING_RGPD_RETRY("rgpdSecondTry"),
    RECAP_CHANGE_PARAMETER("recapChangeParameter"),
    PROFILING_SCHOOL_INSTITUTE_NOT_FOUND("profilingSchoolNotFound"),
    PROFILING_SCHOOL_INSTITUTE_VALIDATED("profilingSchoolValidated"),
    SUCCESSFULLY_SUBMIT_PASSWORD_FORGOTTEN("passwordNew"),

    /**
     * Many actions come in pairs, such as VIEW_COURSE_DISCIPLINE and VIEW_COURSE_NAME, whose
     * strings differ only in their last word (viewCourseField versus viewCourseName). Each pair is
     * still two separate constants with two separate strings.
     */
    VIEW_DISCIPLINE("startStudy"),
    VIEW_COURSE_DISCIPLINE("viewCourseField"),
    VIEW_COURSE_NAME("viewCourseName"),
    START_QUIZ_DISCIPLINE("startQuizType"),
    START_QUIZ_NAME("startQuizName"),
    FINISH_QUIZ_DISCIPLINE("finishQuizType"),
    FINISH_QUIZ_NAME("finishQuizName"),
    FINISH_QUIZ_RESULT("finishQuizResult"),
    RESET_QUIZ_DISCIPLINE("beginAgainQuestionsField"),
    RESET_QUIZ_NAME("beginAgainQuestionsName"),
    START_SECONDARY_QUIZ("moreQuestionsField"),
    POPIN_SECONDARY_QUIZ_LOCKED("moreQuestionsLocked"),
    POPIN_SECONDARY_QUIZ_RESET("beginAgainQuestionsPopin"),
    CHECK_COURSE_DISCIPLINE("checkCourseField"),
    CHECK_COURSE_NAME("checkCourseName"),
    ANNAL_DOWNLOAD_PDF("downloadAnnalPDF"),
    ANNAL_SHARE_PDF("shareAnnalPDF"),

    ANNAL_START_QUIZ_DISCIPLINE("startAnnalQuizType"),
    ANNAL_START_QUIZ_NAME("startAnnalQuizName"),
    ANNAL_FINISH_QUIZ_DISCIPLINE("finishAnnalQuizType"),
    ANNAL_FINISH_QUIZ_NAME("finishAnnalQuizName"),

    PLAY_PODCAST_COURSE_DISCIPLINE("playCourseField"),
    PLAY_PODCAST_COURSE_NAME("playCourseName"),

    ADD_FAVORITE_DISCIPLINE("addToFavoriteField"),
    ADD_FAVORITE_NAME("addToFavoriteName"),
    ADD_FAVORITE_TYPE("addToFavoriteType"),

    SHARE_CONTENT_DISCIPLINE("shareContentField"),
    SHARE_CONTENT_NAME("shareContentName"),

    SHARE_SNAP_QUIZ("snapQuiz"),
    SNAP_SHARE_CONTENT_DISCIPLINE("snapQuizContentField"),
    SNAP_SHARE_CONTENT_NAME("snapQuizContentName"),
    SNAP_SHARE_LEVEL_OF_EDUCATION("snapQuizLevelEducation"),
    ANNAL_SHARE_CONTENT_DISCIPLINE("shareAnnalField"),
    ANNAL_SHARE_CONTENT_NAME("shareAnnalName"),

    SHARE_CONTENT_FROM("shareContentFrom"),
    SHARE_ACTION_FROM("shareActionFrom"),

    START_RANDOM_QUIZ_OF_THE_DAY("startQuizOTDHome"),
    FINISH_RANDOM_QUIZ_OF_THE_DAY("finishQuizOTDHome"),

    SHARE_QUIZ_ACTU_WITH_PARENTS("parentsTestActu"),

    SHARE_RESULTS_PARENTS("shareResultsParents"),
    SHARE_RESULTS_PARENTS_CONTENT_DISCIPLINE("shareResultsParentsContentField"),
    SHARE_RESULTS_PARENTS_CONTENT_NAME("shareResultsParentsContentName"),
    SHARE_RESULTS_PARENTS_LEVEL_OF_EDUCATION("shareResultsParentsLevelEducation"),

    START_QUIZ_PERSO("selectQuizPerso"),
    VIEW_STATS_FROM_HOME("clickUserMetrics"),
    VIEW_COACHING_PERIOD("viewCoachingStats"),
    SELECT_COACHING_OBJECTIVE_PROFILING("chooseCoachingOption"),
    CHANGE_COACHING_OBJECTIVE("changeCoachingOption"),
    DISCOVER_DOMAIN_SCHOOL("clickSalon"),

    SCHOOL_DISPLAYED("schoolDisplayedMySchools"),
    SCHOOL_CLICKED("schoolClickedMySchools"),

    RGPD_CONTACT_POPIN_CANCEL("rgpdRequalificationRefuse"),
    RGPD_CONTACT_POPIN_ACCEPT("rgpdRequalificationAccept"),
    RGPD_CONTACT_POPIN_ACCEPT_NETWORK_ERROR("rgpdRequalificationAcceptNetworkError"),

    SCHOOL_CONTACT_CONFIRMATION_CLOSE("schoolContactConfirmationClose"),
    SCHOOL_CONTACT_CONFIRMATION_EDIT_PROFILE("schoolContactConfirmationChange"),
    SCHOOL_CONTACT_CONFIRMATION_VALIDATE_EDIT_PROFILE("schoolContactConfirmationValidateChange"),

    /**
     * The CLICK and LEAD variants use distinct strings, for example beCalled versus leadBeCalled,
     * so the click and the sent lead stay separate event names.
     */
    PARTNER_CONTACT_CLICK_CALL("beCalled"),
    PARTNER_CONTACT_CLICK_BROCHURE("receiveBrochure"),
    PARTNER_CONTACT_CLICK_MESSENGER("messenger"),
    PARTNER_CONTACT_CLICK_WHATSAPP("whatsapp"),
    PARTNER_CONTACT_LEAD_SENT("leadSent"),
    PARTNER_CONTACT_LEAD_CALL("leadBeCalled"),
    PARTNER_CONTACT_LEAD_BROCHURE("leadBrochure"),
    PARTNER_CONTACT_LEAD_MESSENGER("leadMessenger"),
    PARTNER_CONTACT_LEAD_WHATSAPP("leadWhatsapp"),

    SCHOOL_BASKET_CLOSED("closeSchoolBasket"),
    SCHOOL_BASKET_CLICK_VALIDATE("submitSchoolBasket"),
    SCHOOL_BASKET_LEAD_CALLS("leadSubmitSchoolBasket"),

    APPOINTMENT_OPEN("openbeCalled"),
    APPOINTMENT_CONFIRM_CALL("confirmCall"),
    APPOINTMENT_CONFIRM_NUMBER_OF_DAYS("confirmCallFrequency"),
    PARTNER_EDIT_PROFILE_AFTER_RDPD_CONSENT("editmyprofile"),
    EVENT_ADD_TO_CALENDAR("addToCalendar"),
    EVENT_ADD_TO_CALENDAR_NAME("addToCalendarEventName"),
    EVENT_SUBSCRIBE_CLICK("subscribeEvent"),
    EVENT_SUBSCRIBE_CLICK_NAME("subscribeEventName"),
    EVENT_SUBSCRIBE_LEAD("leadSubscribeEvent"),
    EVENT_SUBSCRIBE_LEAD_NAME("leadSubscribeEventName"),

    START_JOB_TEST("jobTest"),

    DISPLAY_AD("adDisplayed"),
    CLICK_AD("adClicked"),
    PARTNER_AD("partnerAd"),

    UPDATE_PROFILE("profileUpdated"),
    CLICK_CATALOG_APP("appCatalogClicked"),

    OPEN_PUSH_NOTIFICATION("notificationOpened"),
    SEND_LOCAL_NOTIFICATION("localNotificationSent"),
    OPEN_LOCAL_NOTIFICATION("localNotificationOpened"),
    /**
     * From here on some strings use snake_case instead of camelCase. The enum applies no
     * normalisation, so each string is stored exactly as written.
     */
    SUSCRIBE_EVENT("calendar_event_subscribed"),

    SPONSOR_FORM("sponsorform"),

    /**
     * The four rating-dialog actions share the notation_ prefix in their strings, which their
     * constant names do not reflect.
     */
    RATING_DIALOG_DISPLAYED("notation_displayed"),
    RATING_DIALOG_ANSWERED("notation_enjoy"),
    RATING_DIALOG_POSITIVE_FEEDBACK_ANSWERED("notation_rating"),
    RATING_DIALOG_NEGATIVE_FEEDBACK_ANSWERED("notation_feedback"),

    SCHOOL_CONTACTED("school_contacted"),

    TUTORIAL_SWIPED("tutorial_swiped"),
    WELCOME_CARD_CLICKED("welcome_card_clicked"),
    SCHOOL_BASKET_SUBMITTED("school_basket_submitted"),
    SCHOOL_BASKET_VIEW_SCHOOL("schoolDisplayedBasket"),
    SCHOOL_BASKET_CLICK_SCHOOL("schoolClickedBasket"),

    /**
     * Strings in this group all start with nomadPlus, but several constant names differ from their
     * strings; for example, NOMAD_PLUS_AFFINITAIRE_CLICKED carries nomadPlusSliderClicked.
     */
    NOMAD_PLUS_VISIT("nomadPlusVisit"),
    NOMAD_PLUS_AFFINITAIRE_CLICKED("nomadPlusSliderClicked"),
    NOMAD_PLUS_MORE_FROM_LIBRARY_BOOK_CLICKED("nomadPlusQuizEndClick"),
    NOMAD_PLUS_LIBRARY_BOOK_VIEW_SINGLE_POPIN("nomadPlusPopinDisplay"),
    NOMAD_PLUS_SUBSCRIPTION_BUTTON_CLICKED("nomadPlusSubscriptionButtonClicked"),
    NOMAD_PLUS_SUBSCRIPTION_CONFIRMED("nomadPlusSubscriptionConfirmed"),
    NOMAD_PLUS_DOWNLOAD_LIBRARY_BOOK("nomadPlusBookAdded"),
    NOMAD_PLUS_SWITCH_BOOK("nomadPlusHomeContentSwitch"),
    NOMAD_PLUS_SWITCH_MORE_CLICKED("nomadPlusHomeContentAdd"),
    NOMAD_PLUS_DELETE_LIBRARY_BOOK("nomadPlusHomeContentDelete"),
    NOMAD_PLUS_ORAL_VIDEO_RECORDED("nomadPlusOralVideoRecorded"),
    NOMAD_PLUS_ORAL_DIMENSION_TEST_FINISHED("nomadPlusOralVideoQuizEnded"),
    NOMAD_PLUS_ESSENTIAL_PDF_OPEN("nomadPlusEssentialsPDFOpen"),
    NOMAD_PLUS_ESSENTIAL_PDF_DOWNLOAD("nomadPlusEssentialsPDFSave"),
    NOMAD_PLUS_ESSENTIAL_PDF_SHARE("nomadPlusEssentialsPDFShare"),
    NOMAD_PLUS_START_QUIZ("nomadPlusStartQuizName"),
    NOMAD_PLUS_VIEW_COURSE("nomadPlusViewCourseName"),
    NOMAD_PLUS_ORIENTATION_START_QUIZ("nomadPlusOTStart"),
    NOMAD_PLUS_ORIENTATION_FINISH_QUIZ("nomadPlusOTFinish"),

    HOME_START_STUDY_CLICK("revisionStartButton"),
    HOME_VIEW_RANKING("seeEstablishmentPage"),
    MENU_VIEW_PROFILE_BY_AVATAR_CLICK("viewProfileBubble"),
    SNAP_RANKING("snapRanking"),

    RANKING_SHARE("inviteMyClass"),
    RANKING_VIEW_MORE_USER_RANKING("seeMyEstablishment"),
    RANKING_VIEW_MORE_STATE_RANKING("seeAllEstablishments"),

    /**
     * The CAHIER_ constants carry strings with no matching prefix; for example, CAHIER_ADD_CHILD
     * carries kidAdded and CAHIER_EDIT_CHILD carries nameChange.
     */
    CAHIER_ADD_CHILD("kidAdded"),
    CAHIER_EDIT_CHILD("nameChange"),
    CAHIER_CLICK_APP_UNIQUE("uniqueAppInstall"),
    DISABLE_SOUND("soundOff"),
    CAHIER_ADVENTURE_CLICK_STORY("adventureStory"),
    CAHIER_ADVENTURE_CLICK_PROGRESSION("adventureResult"),
    CAHIER_ADVENTURE_FINISHED("adventureFinished"),
    CAHIER_ADVENTURE_QUIZ_FINISHED_SUCCESS("levelFinishedSuccess"),
    CAHIER_ADVENTURE_QUIZ_FINISHED_FAILURE("levelFinishedFail"),
    CAHIER_ADVENTURE_QUIZ_START("startAdventureQuizType"),
    CAHIER_ADVENTURE_QUIZ_FINISHED("finishAdventureQuizType"),
    CAHIER_ADVENTURE_QUIZ_RESULTS("finishAdventureQuizResult"),
    /**
     * Carries the same string as CAHIER_CLICK_APP_UNIQUE, so actionName() returns uniqueAppInstall
     * for both and the string alone cannot tell them apart. A lookup from string back to constant
     * would match two constants.
     */
    CAHIER_CLICK_DOWNLOAD_APP_UNIQUE("uniqueAppInstall");

    /**
     * Holds one immutable name per constant, assigned once when the enum class initialises that
     * constant. Every constant above passes a literal, so it is never null.
     */
    private final String actionName;

    /**
     * Enum constructors are implicitly private, so this runs only for the constants declared
     * above, once each, in declaration order.
     */
    AnalyticsAction(String actionName){
        this.actionName = actionName;
    }

    /**
     * Returns the stored event string rather than the enum's built-in name(); for example,
     * SHARE_SNAP_QUIZ returns snapQuiz, not SHARE_SNAP_QUIZ.
     */
    public String actionName(){
        return this.actionName;
    }
}
