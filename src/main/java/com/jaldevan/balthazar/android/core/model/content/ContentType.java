package com.jaldevan.balthazar.android.core.model.content;

import com.jaldevan.balthazar.android.core.utils.TextUtils;

/**
 * All the types returned by the server.
 */
public enum ContentType {

    /**
     * Unknown element, default values where the enum is null
     */
    UNKNOWN(null),

    /**
     * The main menu.
     */
    MENU("menu"),

    /**
     * Home page.
     */
    HOME("home"),

    /**
     * HEADER
     */
    HEADER("header"),

    /**
     * Course and quiz
     */
    COURSE_AND_QUIZ("course&quiz"),

    /**
     * Training
     */
    TRAINING("training"),

    /**
     * Dimension test
     */
    DIMENSION_TEST("dimensionTest"),

    /**
     * Test resultats
     */
    RESULTS("result"),

    /**
     * Secondary menu.
     */
    SECONDARY_MENU("secondarymenu"),

    /**
     * The discipline.
     */
    DISCIPLINE("discipline"),

    /*
     * The discipline extras.
     */
    EXTRA("extra"),

    /**
     * All course exercices and quiz of Discipline
     */
    ESSENTIAL("essential"),

    /**
     * Chapter
     */
    CHAPTER("chapter"),

    /**
     * Course exercice
     */
    EXERCISE("exercise"),

    /**
     * Secondary exercise.
     */
    SECONDARY_EXERCICE("secondary_exercise"),

    /**
     * Third exercise.
     */
    THIRD_EXERCICE("third_exercise"),

    /**
     * Fourth exercise.
     */
    FOURTH_EXERCICE("fourth_exercise"),

    /**
     * Fifth exercise.
     */
    FIFTH_EXERCICE("fifth_exercise"),

    /**
     * Test for dimension
     */
    DIMENSION_TEST_QUIZ("test"),

    /**
     * Annals
     */
    ANNALS("annals"),

    /**
     * Testing
     */
    TESTING("testing"),

    /**
     * Exam
     */
    EXAM("exam"),

    /**
     * Subject
     */
    SUBJECT("subject"),

    /**
     * Correction
     */
    CORRECTION("correction"),

    /**
     * Course
     */
    COURSE("course"),

    /**
     * Quiz question
     */
    QUESTION("question"),

    /**
     * Page partners
     */
    PARTNERS("partners"),

    /**
     * The agenda
     */
    AGENDA("calendar"),

    /**
     * Favoris.
     */
    FAVORITES("favorite"),

    /**
     * Share app.
     */
    SHARE("share"),

    /**
     * Application catalog.
     */
    APPLICATION_CATALOG("catalog"),

    /**
     * Profile.
     */
    PROFILE("profile"),

    /**
     * About us.
     */
    ABOUT("about"),

    /**
     * Instructions.
     */
    INSTRUCTIONS("instructions"),

    /**
     * Application rating.
     */
    APPLICATION_RATING("apprating"),

    /**
     * Adventure.
     */
    ADVENTURE("adventure"),

    //Discipline V3
    SUPER_DISCIPLINE("super-discipline"),
    /**
     * These values use hyphens, while most other values use underscores or camel case. Keep each
     * spelling exactly as it is.
     */
    SUB_DISCIPLINE("sub-discipline"),
    DISCIPLINE_SECTION("discipline-section"),
    DISCIPLINE_SUB_SECTION("discipline-sub-section"),
    INTERDISCIPLINE("inter-discipline"),

    /**
     * Results : Test
     */
    RESULTS_SKILLS("result_skills"),
    /**
     * The results values share the "result_" prefix, but they are distinct exact strings and are
     * not matched by prefix.
     */
    RESULTS_DOMAINS("result_domains"),
    RESULTS_ANALYSIS("result_analysis"),
    RESULTS_ANALYSIS_MAX("result_analysis_max"),

    /**
     * Nomad +
     */
    NOMAD_PLUS("library"),

    /**
     * NOMAD_PLUS maps to "library", while these two constants map to the "librarybox" and
     * "librarybook" values.
     */
    LIBRARY_BOX("librarybox"),
    LIBRARY_BOOK("librarybook"),

    /**
     * Video recorder
     */
    VIDEO_RECORDER("video_recorder"),

    /**
     * Video recorder result
     */
    VIDEO_RECORDER_RESULT("video_recorder_result"),

    /**
     * Global Result
     */
    GLOBAL_RESULT("globalResult"),

    /**
     * Home NomadPlus
     */
    NOMAD_PLUS_HOME("home_NomadPlus"),

    /**
     * Family
     */
    FAMILY("family"),

    /**
     * Game
     */
    GAME("game");

    private final String apiValue;

    ContentType(final String value) {
        apiValue = value;
    }

    /**
     * Return the type from api type.
     *
     * @param apiValue value returned by the server.
     * @return type defined in ContentType. UNKNOWN if <tt>type</tt> does not exist.
     */
    public static ContentType fromApiValue(final String apiValue) {
        // Never returns null. Null, empty or unrecognised values all become UNKNOWN.
        ContentType type = UNKNOWN;

        if (TextUtils.isEmpty(apiValue)) {
            type = UNKNOWN;
        } else {
            ContentType[] values = values();
            for (ContentType contentType : values) {
                // UNKNOWN's apiValue is null, so a non-empty input never matches it through
                // equals.
                if (apiValue.equals(contentType.apiValue)) {
                    type = contentType;
                    break;
                }
            }
        }

        return type;
    }

    /**
     * Gets the value defined by the API.
     *
     * @return type returned by the API. This type is also used by the app to define any new content.
     */
    public String apiValue() {
        return apiValue;
    }
}
