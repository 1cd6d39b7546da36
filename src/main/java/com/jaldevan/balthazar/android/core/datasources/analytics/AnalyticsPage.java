package com.jaldevan.balthazar.android.core.datasources.analytics;

/**
 * Screens reported to analytics. A page name may hold %s parts, filled in order with the
 * parameters given to sendPage (a discipline title, a chapter title...).
 */
public enum AnalyticsPage {

    WELCOME("welcome"),
    LOGIN("login"),
    SIGN_UP("signup"),
    PROFILE_STEP("profiling/%s"),
    USER_PROFILE("profile"),
    SECONDARY_MENU("secondary_menu"),
    COACHING("coaching"),
    RESULTS("results"),
    FAVORIS("favorites"),
    PLANNING("planning"),
    DIMENSION_TEST("dimension_test"),
    /**
     * Two parameters, in order: a discipline and a chapter title give
     * course/<discipline>/<chapter>.
     */
    COURSE("course/%s/%s"),
    VIEW_QUIZ("quiz/%s"),
    QUIZ_PERSO("quiz_perso/%s"),
    RANDOM_QUIZ("random_quiz"),
    EVENT_LIST("events"),
    EVENT_DETAIL("event/%s/%s"),
    PARTNERS_CONTACTED("partners/contacted"),
    PARTNERS_MY_SCHOOLS("partners/my_schools"),
    PARTNER_DETAILS("partner/%s"),
    PARTNER_WEBSITE_URL("partner/%s/website"),
    PARTNER_EVENTS_LIST("partner/%s/events"),
    PARTNER_CONTACT_APPOINTMENT("partner/%s/appointment"),
    SCHOOL_BASKET("school_basket"),
    NOMAD_PLUS_HOME("library"),
    NOMAD_PLUS_LIBRARY_BOX("library/box/%s"),
    NOMAD_PLUS_LIBRARY_BOOK("library/book/%s");

    /**
     * Page names are paths: a parameter holding a slash adds a level, for example
     * partner/a/b/website from "a/b".
     */
    private final String pageName;

    AnalyticsPage(String pageName) {
        this.pageName = pageName;
    }

    public String pageName() {
        return pageName;
    }
}
