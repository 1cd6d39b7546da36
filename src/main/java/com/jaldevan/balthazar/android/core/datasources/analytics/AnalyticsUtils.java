/*
 * Stateless static helpers that turn things the user does in the app into calls to
 * IAnalyticsManager.sendAction, each with an AnalyticsAction and an optional map of string
 * parameters. Titles of disciplines, chapters, annals and quizzes are normalised by toSnakeCase.
 * Many content events go out as a pair: a discipline-level event keyed "study_field", then a finer
 * one whose value joins discipline and item with "-". Content-based tracking looks up the parent
 * discipline through IContentDatasource, and lead tracking chains into trackLeadSent so each lead
 * also emits a generic "lead sent" event. The class keeps no state between calls.
 */
package com.jaldevan.balthazar.android.core.datasources.analytics;

import android.text.TextUtils;

import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource;
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.LoginMethod;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.events.Event;
import com.jaldevan.balthazar.android.core.model.form.FormStep;
import com.jaldevan.balthazar.android.core.model.library.LibraryBook;
import com.jaldevan.balthazar.android.core.model.others.ApplicationDescription;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias;
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Parameter keys such as "study_field", "study_field_study_chapter", "study_field_annal_name" and
 * "school_name" are reused by many actions, so a new tracking method should reuse the same key for
 * the same kind of value, or reports keyed on it will split.
 */
public class AnalyticsUtils {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private AnalyticsUtils() { }

    /**
     * Normalises a title for use as a parameter value: trim, replace each space with an
     * underscore, then lowercase with a fixed locale. A null title yields "" rather than null, so
     * callers can concatenate without a check. For example, " Sciences Physiques " becomes
     * "sciences_physiques".
     */
    private static String toSnakeCase(String text) {
        String snakeCase = "";
        if (text != null) {
            // Trimming runs first so edge spaces never become leading or trailing underscores.
            // Only the space character is replaced, one underscore per space, so "A  B" gives
            // "a__b" and tabs stay as they are. Locale.ENGLISH keeps the lowercasing the same
            // whatever the device locale is; under a Turkish locale, for instance, "I" would
            // lowercase to a dotless i.
            snakeCase = text.trim().replaceAll(" ", "_").toLowerCase(Locale.ENGLISH);
        }
        return snakeCase;
    }

    /**
     * Sends FIRST_OPEN with no parameter map; the call passes null rather than an empty map.
     */
    public static void trackFirstOpen(IAnalyticsManager analyticsManager) {
        analyticsManager.sendAction(AnalyticsAction.FIRST_OPEN, null);
    }

    public static void trackWelcomeSignupEvent(IAnalyticsManager analyticsManager) {
        analyticsManager.sendAction(AnalyticsAction.BEGIN, null);
    }

    /**
     * The login method's analyticsValue() goes under "login_method", so loginMethod must not be
     * null.
     */
    public static void trackLoginEvent(IAnalyticsManager analyticsManager, LoginMethod loginMethod) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("login_method", loginMethod.analyticsValue());
        analyticsManager.sendAction(AnalyticsAction.LOGIN, eventParams);
    }

    public static void trackSuccessfullySubmitPasswordForgotten(IAnalyticsManager analyticsManager) {
        analyticsManager.sendAction(AnalyticsAction.SUCCESSFULLY_SUBMIT_PASSWORD_FORGOTTEN, null);
    }

    /**
     * Uses the same "sign_up_method" key as the two first-signup methods below; the three differ
     * only in the action sent.
     */
    public static void trackSignupEvent(IAnalyticsManager analyticsManager, LoginMethod loginMethod) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("sign_up_method", loginMethod.analyticsValue());
        analyticsManager.sendAction(AnalyticsAction.SIGN_UP, eventParams);
    }

    /**
     * Start of the first signup; paired with trackFirstSignupFinishEvent, which sends
     * FIRST_SIGN_UP_ENDED with the same parameter.
     */
    public static void trackFirstSignupStartEvent(IAnalyticsManager analyticsManager, LoginMethod loginMethod) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("sign_up_method", loginMethod.analyticsValue());
        analyticsManager.sendAction(AnalyticsAction.FIRST_SIGN_UP_BEGIN, eventParams);
    }

    public static void trackFirstSignupFinishEvent(IAnalyticsManager analyticsManager, LoginMethod loginMethod) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("sign_up_method", loginMethod.analyticsValue());
        analyticsManager.sendAction(AnalyticsAction.FIRST_SIGN_UP_ENDED, eventParams);
    }

    /**
     * Takes the discipline title as a plain string rather than a Category. A null title is sent as
     * "" because toSnakeCase maps null to an empty string.
     */
    public static void trackOpenDisciplineEvent(IAnalyticsManager analyticsManager, String disciplineTitle) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("study_field", toSnakeCase(disciplineTitle));
        analyticsManager.sendAction(AnalyticsAction.VIEW_DISCIPLINE, eventParams);
    }

    /**
     * Sends two events in order: the discipline alone, then discipline and chapter joined by "-".
     * For example, disciplines titled "Sciences Physiques" and chapter "Chapitre 2" give
     * "sciences_physiques", then "sciences_physiques-chapitre_2". Neither Category is null-checked
     * here, so both must be non-null.
     */
    public static void trackViewCourseEvent(IAnalyticsManager analyticsManager, Category discipline, Category chapter) {
        Map<String, String> disciplineCustomVar = new HashMap<>();
        disciplineCustomVar.put("study_field", toSnakeCase(discipline.getTitle()));
        analyticsManager.sendAction(AnalyticsAction.VIEW_COURSE_DISCIPLINE, disciplineCustomVar);

        Map<String, String> courseCustomVar = new HashMap<>();
        courseCustomVar.put("study_field_study_chapter", toSnakeCase(discipline.getTitle()) + "-" + toSnakeCase(chapter.getTitle()));
        analyticsManager.sendAction(AnalyticsAction.VIEW_COURSE_NAME, courseCustomVar);
    }

    /**
     * Same two-event shape as trackViewCourseEvent, sent with the CHECK_COURSE actions instead of
     * the VIEW_COURSE ones.
     */
    public static void trackCheckCourseEvent(IAnalyticsManager analyticsManager, Category discipline, Category chapter) {
        Map<String, String> disciplineCustomVar = new HashMap<>();
        disciplineCustomVar.put("study_field", toSnakeCase(discipline.getTitle()));
        analyticsManager.sendAction(AnalyticsAction.CHECK_COURSE_DISCIPLINE, disciplineCustomVar);

        Map<String, String> courseCustomVar = new HashMap<>();
        courseCustomVar.put("study_field_study_chapter", toSnakeCase(discipline.getTitle()) + "-" + toSnakeCase(chapter.getTitle()));
        analyticsManager.sendAction(AnalyticsAction.CHECK_COURSE_NAME, courseCustomVar);
    }

    public static void trackTutorialSwiped(IAnalyticsManager analyticsManager, int tutorialPosition) {
        // Intentionally not reported
    }

    /**
     * Sent with no parameters; trackFinishRandomQuizEvent is its closing counterpart.
     */
    public static void trackRandomQuizEvent(IAnalyticsManager analyticsManager) {
        analyticsManager.sendAction(AnalyticsAction.START_RANDOM_QUIZ_OF_THE_DAY, null);
    }

    public static void trackFinishRandomQuizEvent(IAnalyticsManager analyticsManager) {
        analyticsManager.sendAction(AnalyticsAction.FINISH_RANDOM_QUIZ_OF_THE_DAY, null);
    }

    /**
     * Only the discipline is reported; discipline must be non-null because its title is read
     * directly.
     */
    public static void trackQuizPersoEvent(IAnalyticsManager analyticsManager, Category discipline) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("study_field", toSnakeCase(discipline.getTitle()));
        analyticsManager.sendAction(AnalyticsAction.START_QUIZ_PERSO, eventParams);
    }

    /**
     * The flag is reported as a word, "monthly" for true and "weekly" for false, not as a boolean.
     */
    public static void trackCoachingStatsViewPeriod(IAnalyticsManager analyticsManager, boolean monthlyView) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("coaching_view", monthlyView ? "monthly" : "weekly");
        analyticsManager.sendAction(AnalyticsAction.VIEW_COACHING_PERIOD, eventParams);
    }
    /**
     * Reports a coaching objective only when its text carries one of the markers "+1", "+2" or
     * "+3". The number is sent under "coaching_option", and fromProfiling picks between the
     * profiling action and the change action. A null objective returns at once.
     */
    public static void trackCoachingObjective(IAnalyticsManager analyticsManager, String coachingObjective, boolean fromProfiling) {
        if (coachingObjective == null) {
            return;
        }
        Map<String, String> eventParams = new HashMap<>();

        String coachingObjectiveNumber = "";
        // Checks run in this order and the first hit wins, so text holding both "+1" and "+2"
        // reports "1", and "+12" also reports "1" because it contains "+1". For example, "Objectif
        // +2" yields "2".
        if (coachingObjective.contains("+1")) {
            coachingObjectiveNumber = "1";
        } else if (coachingObjective.contains("+2")) {
            coachingObjectiveNumber = "2";
        } else if (coachingObjective.contains("+3")) {
            coachingObjectiveNumber = "3";
        }
        // With no recognised marker the number stays empty and no event is sent at all.
        if (!TextUtils.isEmpty(coachingObjectiveNumber)) {
            eventParams.put("coaching_option", coachingObjectiveNumber);
            if (fromProfiling) {
                analyticsManager.sendAction(AnalyticsAction.SELECT_COACHING_OBJECTIVE_PROFILING, eventParams);
            } else {
                analyticsManager.sendAction(AnalyticsAction.CHANGE_COACHING_OBJECTIVE, eventParams);
            }
        }
    }

    /**
     * The school name goes in as given, without snake-casing, unlike discipline titles.
     */
    public static void trackOpenApppointment(IAnalyticsManager analyticsManager, String schoolName) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("school_name", schoolName);
        analyticsManager.sendAction(AnalyticsAction.APPOINTMENT_OPEN, eventParams);
    }
    /**
     * Emits two separate events, each with its own map: the school name first, then the number of
     * days as a decimal string under "call_frequency" (7 becomes "7").
     */
    public static void trackConfirmCall(IAnalyticsManager analyticsManager, String schoolName, int numberOfDays) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("school_name", schoolName);
        analyticsManager.sendAction(AnalyticsAction.APPOINTMENT_CONFIRM_CALL, eventParams);
        // A fresh map is needed because the first map was handed to sendAction; reusing it would
        // also carry "school_name" into the second event.
        eventParams = new HashMap<>();
        eventParams.put("call_frequency", String.valueOf(numberOfDays));
        analyticsManager.sendAction(AnalyticsAction.APPOINTMENT_CONFIRM_NUMBER_OF_DAYS, eventParams);
    }

    /**
     * A null quiz name sends nothing; any other name is snake-cased under "quiz_name".
     */
    public static void trackStartQuizTestOrientationEvent(IAnalyticsManager analyticsManager, String quizName) {
        if (quizName != null) {
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("quiz_name", toSnakeCase(quizName));
            analyticsManager.sendAction(AnalyticsAction.NOMAD_PLUS_ORIENTATION_START_QUIZ, eventParams);
        }
    }

    public static void trackFinishQuizTestOrientationEvent(IAnalyticsManager analyticsManager, String quizName) {
        if (quizName != null) {
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("quiz_name", toSnakeCase(quizName));
            analyticsManager.sendAction(AnalyticsAction.NOMAD_PLUS_ORIENTATION_FINISH_QUIZ, eventParams);
        }
    }

    /**
     * Reuses the START_QUIZ_DISCIPLINE and START_QUIZ_NAME actions of ordinary quizzes, with the
     * test name in the chapter slot of "study_field_study_chapter". Reports can only tell these
     * apart from chapter quizzes by that second half of the value. Nothing is sent unless both
     * discipline and test name are present.
     */
    public static void trackStartDimensionTestQuizEvent(IAnalyticsManager analyticsManager, Category discipline, String testName) {
        if (discipline != null && testName != null) {
            Map<String, String> disciplineCustomVar = new HashMap<>();
            disciplineCustomVar.put("study_field", toSnakeCase(discipline.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.START_QUIZ_DISCIPLINE, disciplineCustomVar);

            Map<String, String> quizCustomVar = new HashMap<>();
            quizCustomVar.put("study_field_study_chapter", toSnakeCase(discipline.getTitle()) + "-" + toSnakeCase(testName));
            analyticsManager.sendAction(AnalyticsAction.START_QUIZ_NAME, quizCustomVar);
        }
    }

    /**
     * Counterpart of trackStartDimensionTestQuizEvent on the FINISH_QUIZ actions, with the same
     * null guard and key layout.
     */
    public static void trackFinishDimensionTestQuizEvent(IAnalyticsManager analyticsManager, Category discipline, String testName) {
        if (discipline != null && testName != null) {
            Map<String, String> disciplineCustomVar = new HashMap<>();
            disciplineCustomVar.put("study_field", toSnakeCase(discipline.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.FINISH_QUIZ_DISCIPLINE, disciplineCustomVar);

            Map<String, String> quizCustomVar = new HashMap<>();
            quizCustomVar.put("study_field_study_chapter", toSnakeCase(discipline.getTitle()) + "-" + toSnakeCase(testName));
            analyticsManager.sendAction(AnalyticsAction.FINISH_QUIZ_NAME, quizCustomVar);
        }
    }


    /**
     * Guarded version of the discipline-plus-chapter pair: if either Category is null, neither
     * event is sent, so the two events always come together.
     */
    public static void trackStartQuizEvent(IAnalyticsManager analyticsManager, Category discipline, Category chapter) {
        if (discipline != null && chapter != null) {
            Map<String, String> disciplineCustomVar = new HashMap<>();
            disciplineCustomVar.put("study_field", toSnakeCase(discipline.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.START_QUIZ_DISCIPLINE, disciplineCustomVar);

            Map<String, String> quizCustomVar = new HashMap<>();
            quizCustomVar.put("study_field_study_chapter", toSnakeCase(discipline.getTitle()) + "-" + toSnakeCase(chapter.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.START_QUIZ_NAME, quizCustomVar);
        }
    }

    /**
     * Same guard and two-event order as trackStartQuizEvent, sent with the FINISH_QUIZ actions.
     */
    public static void trackFinishQuizEvent(IAnalyticsManager analyticsManager, Category discipline, Category chapter) {
        if (discipline != null && chapter != null) {
            Map<String, String> disciplineCustomVar = new HashMap<>();
            disciplineCustomVar.put("study_field", toSnakeCase(discipline.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.FINISH_QUIZ_DISCIPLINE, disciplineCustomVar);

            Map<String, String> quizCustomVar = new HashMap<>();
            quizCustomVar.put("study_field_study_chapter", toSnakeCase(discipline.getTitle()) + "-" + toSnakeCase(chapter.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.FINISH_QUIZ_NAME, quizCustomVar);
        }
    }

    /**
     * Sends the score alone as a decimal string under "result"; 85 becomes "85" and a negative
     * value keeps its minus sign.
     */
    public static void trackFinishQuizResult(IAnalyticsManager analyticsManager, Category discipline, int quizResult) {
        Map<String, String> quizResultCustomVar = new HashMap<>();
        quizResultCustomVar.put("result", String.valueOf(quizResult));
        analyticsManager.sendAction(AnalyticsAction.FINISH_QUIZ_RESULT, quizResultCustomVar);
    }

    /**
     * Reset counterpart for chapter quizzes; both events are skipped if either Category is null.
     */
    public static void trackResetQuizEvent(IAnalyticsManager analyticsManager, Category discipline, Category chapter) {
        if (discipline != null && chapter != null) {
            Map<String, String> disciplineCustomVar = new HashMap<>();
            disciplineCustomVar.put("study_field", toSnakeCase(discipline.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.RESET_QUIZ_DISCIPLINE, disciplineCustomVar);

            Map<String, String> quizCustomVar = new HashMap<>();
            quizCustomVar.put("study_field_study_chapter", toSnakeCase(discipline.getTitle()) + "-" + toSnakeCase(chapter.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.RESET_QUIZ_NAME, quizCustomVar);
        }
    }

    /**
     * Reset counterpart for dimension tests, sharing the RESET_QUIZ actions with
     * trackResetQuizEvent.
     */
    public static void trackResetDimensionTestQuiz(IAnalyticsManager analyticsManager, Category discipline, String testName) {
        if (discipline != null && testName != null) {
            Map<String, String> disciplineCustomVar = new HashMap<>();
            disciplineCustomVar.put("study_field", toSnakeCase(discipline.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.RESET_QUIZ_DISCIPLINE, disciplineCustomVar);

            Map<String, String> quizCustomVar = new HashMap<>();
            quizCustomVar.put("study_field_study_chapter", toSnakeCase(discipline.getTitle()) + "-" + toSnakeCase(testName));
            analyticsManager.sendAction(AnalyticsAction.RESET_QUIZ_NAME, quizCustomVar);
        }
    }

    /**
     * Up to three events. The helper sends the discipline and chapter events when the parent
     * discipline resolves, then the content type is always sent under "study_type". contentType
     * must be non-null because its analyticsValue field is read.
     */
    public static void trackFavoritesAddedEvent(IAnalyticsManager analyticsManager, IContentDatasource dataSource, Category chapter, AnalyticsConstants.STUDY_CONTENT_TYPE contentType) {
        // Passed empty to the helper, which adds "study_field" to it before sending.
        HashMap<String, String> customVar = new HashMap<>();
        sendActionForDisciplineAndChapter(analyticsManager, dataSource, chapter,
                AnalyticsAction.ADD_FAVORITE_DISCIPLINE, AnalyticsAction.ADD_FAVORITE_NAME, customVar);

        Map<String, String> typeCustomVar = new HashMap<>();
        typeCustomVar.put("study_type", contentType.analyticsValue);
        analyticsManager.sendAction(AnalyticsAction.ADD_FAVORITE_TYPE, typeCustomVar);
    }

    /**
     * Only the discipline and chapter pair is sent, and only if the datasource finds a parent
     * discipline for the chapter.
     */
    public static void trackPodcastPlayedEvent(IAnalyticsManager analyticsManager, IContentDatasource dataSource, Category chapter) {
        HashMap<String, String> customVar = new HashMap<>();
        sendActionForDisciplineAndChapter(analyticsManager, dataSource, chapter,
                AnalyticsAction.PLAY_PODCAST_COURSE_DISCIPLINE, AnalyticsAction.PLAY_PODCAST_COURSE_NAME, customVar);
    }

    /**
     * A single event whose value joins discipline and annal titles, e.g. "maths-sujet_2019".
     * Nothing is sent if either is null.
     */
    public static void trackDonwloadAnnalPDF(IAnalyticsManager analyticsManager, Category discipline, Category annal) {
        if (discipline != null && annal != null) {
            Map<String, String> customVar = new HashMap<>();
            customVar.put("study_field_annal_name", toSnakeCase(discipline.getTitle()) + "-" + toSnakeCase(annal.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.ANNAL_DOWNLOAD_PDF, customVar);
        }
    }

    /**
     * Same key and guard as the PDF download, with the share action.
     */
    public static void trackShareAnnalPDF(IAnalyticsManager analyticsManager, Category discipline, Category annal) {
        if (discipline != null && annal != null) {
            Map<String, String> customVar = new HashMap<>();
            customVar.put("study_field_annal_name", toSnakeCase(discipline.getTitle()) + "-" + toSnakeCase(annal.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.ANNAL_SHARE_PDF, customVar);
        }
    }

    /**
     * Discipline event first, then the combined discipline-annal value under
     * "study_field_annal_name". Both are skipped if either Category is null.
     */
    public static void trackStartAnnalQuizEvent(IAnalyticsManager analyticsManager, Category discipline, Category annal) {
        if (discipline != null && annal != null) {
            Map<String, String> disciplineCustomVar = new HashMap<>();
            disciplineCustomVar.put("study_field", toSnakeCase(discipline.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.ANNAL_START_QUIZ_DISCIPLINE, disciplineCustomVar);

            Map<String, String> quizCustomVar = new HashMap<>();
            quizCustomVar.put("study_field_annal_name", toSnakeCase(discipline.getTitle()) + "-" + toSnakeCase(annal.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.ANNAL_START_QUIZ_NAME, quizCustomVar);
        }
    }

    /**
     * Same two-event shape as trackStartAnnalQuizEvent, with the finish actions; the first map is
     * created before the guard but only sent inside it.
     */
    public static void trackFinishAnnalQuizEvent(IAnalyticsManager analyticsManager, Category discipline, Category annal) {
        Map<String, String> customVar = new HashMap<>();
        if (discipline != null && annal != null) {
            customVar.put("study_field", toSnakeCase(discipline.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.ANNAL_FINISH_QUIZ_DISCIPLINE, customVar);

            Map<String, String> quizCustomVar = new HashMap<>();
            quizCustomVar.put("study_field_annal_name", toSnakeCase(discipline.getTitle()) + "-" + toSnakeCase(annal.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.ANNAL_FINISH_QUIZ_NAME, quizCustomVar);
        }
    }

    /**
     * Reports the discipline under "study_field" only when it is non-null; the two locked-popin
     * methods below follow the same pattern with other actions.
     */
    public static void trackClickSecondaryQuiz(IAnalyticsManager analyticsManager, Category discipline) {
        if (discipline != null) {
            Map<String, String> quizCustomVar = new HashMap<>();
            quizCustomVar.put("study_field", toSnakeCase(discipline.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.START_SECONDARY_QUIZ, quizCustomVar);
        }
    }

    public static void trackPopinSecondaryQuizLocked(IAnalyticsManager analyticsManager, Category discipline) {
        if (discipline != null) {
            Map<String, String> quizCustomVar = new HashMap<>();
            quizCustomVar.put("study_field", toSnakeCase(discipline.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.POPIN_SECONDARY_QUIZ_LOCKED, quizCustomVar);
        }
    }

    public static void trackPopinSecondaryQuizLockedRetry(IAnalyticsManager analyticsManager, Category discipline) {
        if (discipline != null) {
            Map<String, String> quizCustomVar = new HashMap<>();
            quizCustomVar.put("study_field", toSnakeCase(discipline.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.POPIN_SECONDARY_QUIZ_RESET, quizCustomVar);
        }
    }

    /**
     * Up to four events, in this order: discipline and chapter through the helper, skipped when
     * chapter is null or has no parent; the user's level of education if it is non-empty; then the
     * content type, which is always sent.
     */
    public static void trackSnapQuizEvent(IAnalyticsManager analyticsManager, IContentDatasource dataSource, ILoginDatasource loginDataSource, Category chapter, AnalyticsConstants.STUDY_CONTENT_TYPE contentType) {
        HashMap<String, String> customVar = new HashMap<>();
        if (chapter != null) {
            sendActionForDisciplineAndChapter(analyticsManager, dataSource, chapter,
                    AnalyticsAction.SNAP_SHARE_CONTENT_DISCIPLINE, AnalyticsAction.SNAP_SHARE_CONTENT_NAME, customVar);
        }
        // The level comes from the user profile via UserProfileUtils and is sent as returned, not
        // snake-cased. A null or empty value skips that event only.
        String levelOfEducation = UserProfileUtils.getUserLevelOfEducationDisplay(loginDataSource);
        if (!TextUtils.isEmpty(levelOfEducation)) {
            Map<String, String> levelOfEducationCustomVar = new HashMap<>();
            levelOfEducationCustomVar.put("level_of_education", levelOfEducation);
            analyticsManager.sendAction(AnalyticsAction.SNAP_SHARE_LEVEL_OF_EDUCATION, levelOfEducationCustomVar);
        }
        Map<String, String> typeCustomVar = new HashMap<>();
        typeCustomVar.put("study_type", contentType.analyticsValue);
        analyticsManager.sendAction(AnalyticsAction.SHARE_SNAP_QUIZ, typeCustomVar);
    }

    /**
     * Always sends the event; with a null quiz the map is empty rather than absent.
     */
    public static void trackShareActuQuizWithParents(IAnalyticsManager analyticsManager, Category actuQuiz) {
        Map<String, String> quizCustomVar = new HashMap<>();
        if (actuQuiz != null) {
            quizCustomVar.put("quiz_name", toSnakeCase(actuQuiz.getTitle()));
        }
        analyticsManager.sendAction(AnalyticsAction.SHARE_QUIZ_ACTU_WITH_PARENTS, quizCustomVar);
    }


    /**
     * Same four-step sequence as trackSnapQuizEvent, using the SHARE_RESULTS_PARENTS actions.
     */
    public static void trackShareResultsWithParentsEvent(IAnalyticsManager analyticsManager, IContentDatasource dataSource, ILoginDatasource loginDataSource, Category chapter, AnalyticsConstants.STUDY_CONTENT_TYPE contentType) {
        HashMap<String, String> customVar = new HashMap<>();
        if (chapter != null) {
            sendActionForDisciplineAndChapter(analyticsManager, dataSource, chapter,
                    AnalyticsAction.SHARE_RESULTS_PARENTS_CONTENT_DISCIPLINE, AnalyticsAction.SHARE_RESULTS_PARENTS_CONTENT_NAME, customVar);
        }
        String levelOfEducation = UserProfileUtils.getUserLevelOfEducationDisplay(loginDataSource);
        if (!TextUtils.isEmpty(levelOfEducation)) {
            Map<String, String> levelOfEducationCustomVar = new HashMap<>();
            levelOfEducationCustomVar.put("level_of_education", levelOfEducation);
            analyticsManager.sendAction(AnalyticsAction.SHARE_RESULTS_PARENTS_LEVEL_OF_EDUCATION, levelOfEducationCustomVar);
        }
        Map<String, String> typeCustomVar = new HashMap<>();
        typeCustomVar.put("study_type", contentType.analyticsValue);
        analyticsManager.sendAction(AnalyticsAction.SHARE_RESULTS_PARENTS, typeCustomVar);
    }

    /**
     * Discipline and chapter through the helper when chapter is non-null, then the content type
     * under SHARE_CONTENT_FROM, which is always sent.
     */
    public static void trackShareContentEvent(IAnalyticsManager analyticsManager, IContentDatasource dataSource, ILoginDatasource loginDataSource, Category chapter, AnalyticsConstants.STUDY_CONTENT_TYPE contentType) {
        HashMap<String, String> customVar = new HashMap<>();
        if (chapter != null) {
            sendActionForDisciplineAndChapter(analyticsManager, dataSource, chapter,
                    AnalyticsAction.SHARE_CONTENT_DISCIPLINE, AnalyticsAction.SHARE_CONTENT_NAME, customVar);
        }
        Map<String, String> typeCustomVar = new HashMap<>();
        typeCustomVar.put("study_type", contentType.analyticsValue);
        analyticsManager.sendAction(AnalyticsAction.SHARE_CONTENT_FROM, typeCustomVar);
    }

    /**
     * Annals resolve their discipline through getParentDisciplineOfCourseAndQuiz rather than the
     * getParentDiscipline lookup the shared helper uses, so this method builds the pair itself
     * with the annal key.
     */
    public static void trackShareAnnalContentEvent(IAnalyticsManager analyticsManager, IContentDatasource dataSource, Category annal, AnalyticsConstants.STUDY_CONTENT_TYPE contentType) {
        Map<String, String> customVar = new HashMap<>();
        if (annal != null) {
            Category parentCategory = dataSource.getParentDisciplineOfCourseAndQuiz(annal);
            // When the lookup finds nothing, both annal events are skipped, but the
            // SHARE_CONTENT_FROM event below is still sent.
            if (parentCategory != null) {
                customVar.put("study_field", toSnakeCase(parentCategory.getTitle()));
                analyticsManager.sendAction(AnalyticsAction.ANNAL_SHARE_CONTENT_DISCIPLINE, customVar);

                Map<String, String> quizCustomVar = new HashMap<>();
                quizCustomVar.put("study_field_annal_name", toSnakeCase(parentCategory.getTitle()) + "-" + toSnakeCase(annal.getTitle()));
                analyticsManager.sendAction(AnalyticsAction.ANNAL_SHARE_CONTENT_NAME, quizCustomVar);
            }
        }
        // Shares the SHARE_CONTENT_FROM action with trackShareContentEvent, so annal and other
        // shares are told apart only by the study_type value.
        Map<String, String> typeCustomVar = new HashMap<>();
        typeCustomVar.put("study_type", contentType.analyticsValue);
        analyticsManager.sendAction(AnalyticsAction.SHARE_CONTENT_FROM, typeCustomVar);
    }

    /**
     * The action type string is forwarded unchanged under "action_type".
     */
    public static void trackShareActionFrom(IAnalyticsManager analyticsManager, String actionType) {
        Map<String, String> quizCustomVar = new HashMap<>();
        quizCustomVar.put("action_type", actionType);
        analyticsManager.sendAction(AnalyticsAction.SHARE_ACTION_FROM, quizCustomVar);
    }

    /**
     * The domain name is stored under the key "salon_theme", raw and not snake-cased.
     */
    public static void trackMySchoolsSelection(IAnalyticsManager analyticsManager, String domainName) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("salon_theme", domainName);
        analyticsManager.sendAction(AnalyticsAction.DISCOVER_DOMAIN_SCHOOL, eventParams);
    }

    public static void trackEditProfileAfterRGPDConsent(IAnalyticsManager analyticsManager) {
        analyticsManager.sendAction(AnalyticsAction.PARTNER_EDIT_PROFILE_AFTER_RDPD_CONSENT, null);
    }

    /**
     * Two events: the school name, then the event title under "event_name". Both values are sent
     * as given and may be null.
     */
    public static void trackAddEventCalendarEvent(IAnalyticsManager analyticsManager, String schoolName, String eventTitle) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("school_name", schoolName);
        analyticsManager.sendAction(AnalyticsAction.EVENT_ADD_TO_CALENDAR, eventParams);

        Map<String, String> eventNameParam = new HashMap<>();
        eventNameParam.put("event_name", eventTitle);
        analyticsManager.sendAction(AnalyticsAction.EVENT_ADD_TO_CALENDAR_NAME, eventNameParam);
    }

    /**
     * Maps a lead action to a short lead-type word and sends one generic PARTNER_CONTACT_LEAD_SENT
     * event. For example, PARTNER_CONTACT_LEAD_CALL gives "becalled" and EVENT_SUBSCRIBE_LEAD_NAME
     * gives "event". Actions are compared by identity, which is how enum constants compare.
     */
    public static void trackLeadSent(IAnalyticsManager analyticsManager, AnalyticsAction analyticsAction) {
        Map<String, String> eventParams = new HashMap<>();
        String leadType = "";
        if (AnalyticsAction.PARTNER_CONTACT_LEAD_BROCHURE == analyticsAction) {
            leadType = "brochure";
        } else if (AnalyticsAction.PARTNER_CONTACT_LEAD_WHATSAPP == analyticsAction) {
            leadType = "whatsapp";
        } else if (AnalyticsAction.PARTNER_CONTACT_LEAD_MESSENGER == analyticsAction) {
            leadType = "messenger";
        } else if (AnalyticsAction.PARTNER_CONTACT_LEAD_CALL == analyticsAction) {
            leadType = "becalled";
        } else if (AnalyticsAction.EVENT_SUBSCRIBE_LEAD_NAME == analyticsAction) {
            leadType = "event";
        }
        // Any action outside the five handled ones leaves the type empty, and then nothing is
        // sent.
        if (!TextUtils.isEmpty(leadType)) {
            eventParams.put("lead_type", leadType);
            analyticsManager.sendAction(AnalyticsAction.PARTNER_CONTACT_LEAD_SENT, eventParams);
        }
    }

    /**
     * Sends the school event when sponsorInfo is present, then the event-name event, then the
     * generic lead-sent event through trackLeadSent. The last two are unconditional, so event must
     * be non-null.
     */
    public static void trackLeadSubscribeEventEvent(IAnalyticsManager analyticsManager, SponsorInfo sponsorInfo, Event event) {
        Map<String, String> eventParams = new HashMap<>();
        if (sponsorInfo != null) {
            eventParams.put("school_name", sponsorInfo.getTitle());
            analyticsManager.sendAction(AnalyticsAction.EVENT_SUBSCRIBE_LEAD, eventParams);
        }

        Map<String, String> eventNameParam = new HashMap<>();
        eventNameParam.put("event_name", event.getTitle());
        analyticsManager.sendAction(AnalyticsAction.EVENT_SUBSCRIBE_LEAD_NAME, eventNameParam);

        // Passing EVENT_SUBSCRIBE_LEAD_NAME makes trackLeadSent report lead_type "event".
        trackLeadSent(analyticsManager, AnalyticsAction.EVENT_SUBSCRIBE_LEAD_NAME);
    }

    /**
     * Same first two events as trackLeadSubscribeEventEvent, but for a click: no lead-sent event
     * follows. event must be non-null.
     */
    public static void trackClickSubscribeEventEvent(IAnalyticsManager analyticsManager, SponsorInfo sponsorInfo, Event event) {
        Map<String, String> eventParams = new HashMap<>();
        if (sponsorInfo != null) {
            eventParams.put("school_name", sponsorInfo.getTitle());
            analyticsManager.sendAction(AnalyticsAction.EVENT_SUBSCRIBE_CLICK, eventParams);
        }

        Map<String, String> eventNameParam = new HashMap<>();
        eventNameParam.put("event_name", event.getTitle());
        analyticsManager.sendAction(AnalyticsAction.EVENT_SUBSCRIBE_CLICK_NAME, eventNameParam);
    }

    /**
     * Sends one SCHOOL_DISPLAYED event per school found in the adapter's items.
     */
    public static void trackSchoolMySchoolsDisplayedEvent(IAnalyticsManager analyticsManager, List<Object> itemAdapter) {
        trackSchoolsDisplays(analyticsManager, AnalyticsAction.SCHOOL_DISPLAYED, itemAdapter);
    }

    /**
     * Shared by the "my schools" and basket displays. It collects titles from the items it
     * recognises, then sends one event per title with the given action. A null list sends nothing,
     * and an empty or unrecognised list also sends nothing.
     */
    private static void trackSchoolsDisplays(IAnalyticsManager analyticsManager, AnalyticsAction analyticsAction, List<Object> items) {
        if (items == null) {
            return;
        }
        List<String> schoolsName = new ArrayList<>();
        for (Object item : items) {
            // The wrapper type is tested first and unwrapped to its SponsorInfo; items of any
            // other type, such as headers, are skipped.
            if (item instanceof SponsorInfoWithMedias) {
                schoolsName.add(((SponsorInfoWithMedias) item).getSponsorInfo().getTitle());
            } else if (item instanceof SponsorInfo) {
                schoolsName.add(((SponsorInfo) item).getTitle());
            }
        }
        // Titles are not deduplicated, so a school listed twice produces two events.
        for (String schoolName : schoolsName) {
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("school_name", schoolName);
            analyticsManager.sendAction(analyticsAction, eventParams);
        }
    }

    public static void trackSchoolMySchoolsClickedEvent(IAnalyticsManager analyticsManager, String schoolName) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("school_name", schoolName);
        analyticsManager.sendAction(AnalyticsAction.SCHOOL_CLICKED, eventParams);
    }

    /**
     * Picks the click action from the contact method. The school name is the only parameter, and a
     * value outside the four cases sends nothing.
     */
    public static void trackSchoolContactClickEvent(IAnalyticsManager analyticsManager, String schoolName, AnalyticsConstants.CONTACT_METHOD contactMethod) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("school_name", schoolName);
        // A null contactMethod throws NullPointerException here, because switching on an enum
        // dereferences it.
        switch (contactMethod) {
            case BROCHURE:
                analyticsManager.sendAction(AnalyticsAction.PARTNER_CONTACT_CLICK_BROCHURE, eventParams);
                break;
            case CALL:
                analyticsManager.sendAction(AnalyticsAction.PARTNER_CONTACT_CLICK_CALL, eventParams);
                break;
            case WHATSAPP:
                analyticsManager.sendAction(AnalyticsAction.PARTNER_CONTACT_CLICK_WHATSAPP, eventParams);
                break;
            case MESSENGER:
                analyticsManager.sendAction(AnalyticsAction.PARTNER_CONTACT_CLICK_MESSENGER, eventParams);
                break;
        }
    }

    /**
     * Sends the method-specific lead event with the school name, then the generic lead-sent event.
     * For example, WHATSAPP sends PARTNER_CONTACT_LEAD_WHATSAPP, and trackLeadSent then reports
     * lead_type "whatsapp".
     */
    public static void trackSchoolContactLeadEvent(IAnalyticsManager analyticsManager, String schoolName, AnalyticsConstants.CONTACT_METHOD contactMethod) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("school_name", schoolName);
        AnalyticsAction analyticsAction = null;
        switch (contactMethod) {
            case BROCHURE:
                analyticsAction = AnalyticsAction.PARTNER_CONTACT_LEAD_BROCHURE;
                break;
            case CALL:
                analyticsAction = AnalyticsAction.PARTNER_CONTACT_LEAD_CALL;
                break;
            case WHATSAPP:
                analyticsAction = AnalyticsAction.PARTNER_CONTACT_LEAD_WHATSAPP;
                break;
            case MESSENGER:
                analyticsAction = AnalyticsAction.PARTNER_CONTACT_LEAD_MESSENGER;
                break;
        }
        // Null means the method matched no case, so neither event is sent.
        if (analyticsAction != null) {
            analyticsManager.sendAction(analyticsAction, eventParams);
            trackLeadSent(analyticsManager, analyticsAction);
        }
    }

    /**
     * Passes an empty map rather than null; the two methods below do the same.
     */
    public static void trackSchoolContactConfirmationClosedEvent(IAnalyticsManager analyticsManager) {
        HashMap<String, String> property = new HashMap<>();
        analyticsManager.sendAction(AnalyticsAction.SCHOOL_CONTACT_CONFIRMATION_CLOSE, property);
    }

    public static void trackSchoolContactConfirmationEditClickedEvent(IAnalyticsManager analyticsManager) {
        HashMap<String, String> property = new HashMap<>();
        analyticsManager.sendAction(AnalyticsAction.SCHOOL_CONTACT_CONFIRMATION_EDIT_PROFILE, property);
    }

    public static void trackSchoolContactConfirmationEditProfileValidateEvent(IAnalyticsManager analyticsManager) {
        HashMap<String, String> property = new HashMap<>();
        analyticsManager.sendAction(AnalyticsAction.SCHOOL_CONTACT_CONFIRMATION_VALIDATE_EDIT_PROFILE, property);
    }

    /**
     * The three RGPD popin methods send parameterless events for accept, accept that failed on a
     * network error, and refuse.
     */
    public static void trackRGPDPopinSchoolContactAccept(IAnalyticsManager analyticsManager) {
        analyticsManager.sendAction(AnalyticsAction.RGPD_CONTACT_POPIN_ACCEPT, null);
    }

    public static void trackRGPDPopinSchoolContactAcceptFailedWithNetworkError(IAnalyticsManager analyticsManager) {
        analyticsManager.sendAction(AnalyticsAction.RGPD_CONTACT_POPIN_ACCEPT_NETWORK_ERROR, null);
    }

    public static void trackRGPDPopinSchoolContactRefuse(IAnalyticsManager analyticsManager) {
        analyticsManager.sendAction(AnalyticsAction.RGPD_CONTACT_POPIN_CANCEL, null);
    }

    /**
     * Same per-school loop as trackSchoolMySchoolsDisplayedEvent, with the basket view action.
     */
    public static void trackSchoolBasketDisplaySchoolEvent(IAnalyticsManager analyticsManager, List<Object> itemAdapter) {
        trackSchoolsDisplays(analyticsManager, AnalyticsAction.SCHOOL_BASKET_VIEW_SCHOOL, itemAdapter);
    }

    public static void trackSchoolBasketClickSchoolEvent(IAnalyticsManager analyticsManager, String schoolName) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("school_name", schoolName);
        analyticsManager.sendAction(AnalyticsAction.SCHOOL_BASKET_CLICK_SCHOOL, eventParams);
    }

    public static void trackSchoolBasketClosed(IAnalyticsManager analyticsManager) {
        analyticsManager.sendAction(AnalyticsAction.SCHOOL_BASKET_CLOSED, null);
    }

    /**
     * The count of selected schools goes in as a decimal string under "schools_count";
     * trackSchoolBasketLeadValidate uses the same key with the lead-calls action.
     */
    public static void trackSchoolBasketClickValidate(IAnalyticsManager analyticsManager, int schoolsSelected) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("schools_count", String.valueOf(schoolsSelected));
        analyticsManager.sendAction(AnalyticsAction.SCHOOL_BASKET_CLICK_VALIDATE, eventParams);
    }

    public static void trackSchoolBasketLeadValidate(IAnalyticsManager analyticsManager, int schoolsSelected) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("schools_count", String.valueOf(schoolsSelected));
        analyticsManager.sendAction(AnalyticsAction.SCHOOL_BASKET_LEAD_CALLS, eventParams);
    }


    /**
     * Always sends DISPLAY_AD with the ad position. It sends DISPLAY_AD a second time, with
     * position and school combined, when sponsorId resolves to a SponsorInfo through
     * businessDatasource. The two sends carry different keys, so reports can count displays by
     * position and by school separately.
     */
    public static void trackAdDisplayedEvent(IAnalyticsManager analyticsManager, IBusinessDatasource businessDatasource, String adPosition, String sponsorId) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("ad_type", adPosition);
        analyticsManager.sendAction(AnalyticsAction.DISPLAY_AD, eventParams);
        // A null sponsorId skips the lookup, so only the position-level event is sent.
        if (sponsorId != null) {
            SponsorInfo sponsorInfo = businessDatasource.getSponsorInfo(sponsorId);
            if (sponsorInfo != null) {
                eventParams = new HashMap<>();
                // Only the sponsor title is snake-cased; the position is used as is. For example,
                // position "banner" and title "Ecole Alpha" give "banner-ecole_alpha".
                eventParams.put("ad_type_school_name", adPosition + "-" + toSnakeCase(sponsorInfo.getTitle()));
                analyticsManager.sendAction(AnalyticsAction.DISPLAY_AD, eventParams);
            }
        }
    }

    /**
     * Same two-send pattern as trackAdDisplayedEvent with CLICK_AD, but the caller passes the
     * SponsorInfo directly, so no datasource lookup is needed.
     */
    public static void trackAdClickedEvent(IAnalyticsManager analyticsManager, String adPosition, SponsorInfo sponsorInfo) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("ad_type", adPosition);
        analyticsManager.sendAction(AnalyticsAction.CLICK_AD, eventParams);
        if (sponsorInfo != null) {
            eventParams = new HashMap<>();
            eventParams.put("ad_type_school_name", adPosition + "-" + toSnakeCase(sponsorInfo.getTitle()));
            analyticsManager.sendAction(AnalyticsAction.CLICK_AD, eventParams);
        }
    }

    public static void trackAdRedirectUrl(IAnalyticsManager analyticsManager, String redirectUrl) {
        String[] splitUrl = redirectUrl.split("/");
        // With fewer than three pieces there is no host slot, and nothing is sent.
        if (splitUrl.length >= 3) {
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("url_name", "url-" + splitUrl[2]);
            analyticsManager.sendAction(AnalyticsAction.PARTNER_AD, eventParams);
        }
    }

    /**
     * The app title from applicationDescription.title() goes under "app_name", unnormalised.
     */
    public static void trackClickCatalogAppEvent(IAnalyticsManager analyticsManager, ApplicationDescription applicationDescription) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("app_name", applicationDescription.title());
        analyticsManager.sendAction(AnalyticsAction.CLICK_CATALOG_APP, eventParams);
    }

    /**
     * Whatever step.name() returns is sent unchanged under "profiling_name"; step must be
     * non-null.
     */
    public static void trackValidateProfilingStep(IAnalyticsManager analyticsManager, FormStep step) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("profiling_name", step.name());
        analyticsManager.sendAction(AnalyticsAction.VALIDATE_PROFILING_STEP, eventParams);
    }

    public static void trackStartProfiling(IAnalyticsManager analyticsManager) {
        analyticsManager.sendAction(AnalyticsAction.START_PROFILING, null);
    }

    /**
     * The flag is sent as "yes" or "no" through toBooleanValue.
     */
    public static void trackProfilingRGPDConfirmDialog(IAnalyticsManager analyticsManager, boolean enabled) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("rgpd_value", toBooleanValue(enabled));
        analyticsManager.sendAction(AnalyticsAction.PROFILING_RGPD_RETRY, eventParams);
    }

    public static void trackSubmitProfiling(IAnalyticsManager analyticsManager) {
        analyticsManager.sendAction(AnalyticsAction.SUBMIT_PROFILING, null);
    }

    public static void trackSubmitFirstTimeProfiling(IAnalyticsManager analyticsManager) {
        analyticsManager.sendAction(AnalyticsAction.SUBMIT_FIRST_PROFILING, null);
    }

    /**
     * Each value is sent as its own event, snake-cased, and only when non-empty. Either, both or
     * neither event may go out.
     */
    public static void trackSubmitProfilingWithValues(IAnalyticsManager analyticsManager, String levelOfEducation, String currentDegree) {
        if (!TextUtils.isEmpty(levelOfEducation)) {
            Map<String, String> property = new HashMap<>();
            property.put("level_of_education", toSnakeCase(levelOfEducation));
            analyticsManager.sendAction(AnalyticsAction.SUBMIT_PROFILING_LEVEL_OF_EDUCATION, property);
        }

        if (!TextUtils.isEmpty(currentDegree)) {
            Map<String, String> property = new HashMap<>();
            property.put("current_degree", toSnakeCase(currentDegree));
            analyticsManager.sendAction(AnalyticsAction.SUBMIT_PROFILING_CURRENT_DEGREE, property);
        }
    }

    /**
     * Two events in fixed order, gender then phone, each reporting "yes" or "no" for whether the
     * field was filled.
     */
    public static void trackSubmitProfilingWithPhoneAndGender(IAnalyticsManager analyticsManager, boolean isFilledPhone, boolean isFilledGender) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("gender_value", toBooleanValue(isFilledGender));
        analyticsManager.sendAction(AnalyticsAction.SUBMIT_PROFILING_GENDER_FILLED, eventParams);
        eventParams = new HashMap<>();
        eventParams.put("phone_value", toBooleanValue(isFilledPhone));
        analyticsManager.sendAction(AnalyticsAction.SUBMIT_PROFILING_PHONE_FILLED, eventParams);
    }

    /**
     * A null field name sends nothing; otherwise the name is forwarded as given.
     */
    public static void trackProfilingSummaryEditField(IAnalyticsManager analyticsManager, String field) {
        if (field != null) {
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("field_name", field);
            analyticsManager.sendAction(AnalyticsAction.RECAP_CHANGE_PARAMETER, eventParams);
        }
    }

    public static void trackProfilingSchoolInstituteNotFoundClicked(IAnalyticsManager analyticsManager) {
        HashMap<String, String> property = new HashMap<>();
        analyticsManager.sendAction(AnalyticsAction.PROFILING_SCHOOL_INSTITUTE_NOT_FOUND, property);
    }

    public static void trackEditSchoolInstituteValidated(IAnalyticsManager analyticsManager) {
        HashMap<String, String> property = new HashMap<>();
        analyticsManager.sendAction(AnalyticsAction.PROFILING_SCHOOL_INSTITUTE_VALIDATED, property);
    }

    /**
     * The notification identifier is sent unchanged under "notification_name".
     */
    public static void trackOpenPushNotification(IAnalyticsManager analyticsManager, String pushNotificationId) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("notification_name", pushNotificationId);
        analyticsManager.sendAction(AnalyticsAction.OPEN_PUSH_NOTIFICATION, eventParams);
    }

    /**
     * Local notification open and send events both carry an empty map.
     */
    public static void trackOpenLocalNotification(IAnalyticsManager analyticsManager) {
        HashMap<String, String> property = new HashMap<>();
        analyticsManager.sendAction(AnalyticsAction.OPEN_LOCAL_NOTIFICATION, property);
    }

    public static void trackSendLocalNotification(IAnalyticsManager analyticsManager) {
        HashMap<String, String> property = new HashMap<>();
        analyticsManager.sendAction(AnalyticsAction.SEND_LOCAL_NOTIFICATION, property);
    }

    public static void trackUpdateProfile(IAnalyticsManager analyticsManager) {
        analyticsManager.sendAction(AnalyticsAction.UPDATE_PROFILE, null);
    }

    /**
     * The test name is not snake-cased, unlike the quiz names in the orientation methods.
     */
    public static void trackJobTestStart(IAnalyticsManager analyticsManager, String testName) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("test_name", testName);
        analyticsManager.sendAction(AnalyticsAction.START_JOB_TEST, eventParams);
    }

    public static void trackViewStatsFromHomeEvent(IAnalyticsManager analyticsManager) {
        analyticsManager.sendAction(AnalyticsAction.VIEW_STATS_FROM_HOME, null);
    }

    /**
     * The level of education is reported under the key "class_name".
     */
    public static void trackAddChildAccount(IAnalyticsManager analyticsManager, String levelOfEducation) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("class_name", levelOfEducation);
        analyticsManager.sendAction(AnalyticsAction.CAHIER_ADD_CHILD, eventParams);
    }

    public static void trackDisableSound(IAnalyticsManager analyticsManager) {
        analyticsManager.sendAction(AnalyticsAction.DISABLE_SOUND, null);
    }

    /**
     * Same "result" key as trackFinishQuizResult, sent with the CAHIER adventure action.
     */
    public static void trackFinishAdventureQuizResult(IAnalyticsManager analyticsManager, int quizResult) {
        Map<String, String> quizResultCustomVar = new HashMap<>();
        quizResultCustomVar.put("result", String.valueOf(quizResult));
        analyticsManager.sendAction(AnalyticsAction.CAHIER_ADVENTURE_QUIZ_RESULTS, quizResultCustomVar);
    }

    /**
     * Level name and number are joined with "-" without snake-casing, so "CP" and 3 give "CP-3".
     */
    public static void trackCahierLevelFinshedWithSuccess(IAnalyticsManager analyticsManager, String levelName, int levelNumber) {
        Map<String, String> cahierLevelCustomVar = new HashMap<>();
        cahierLevelCustomVar.put("class_name_level", levelName + "-" + levelNumber);
        analyticsManager.sendAction(AnalyticsAction.CAHIER_ADVENTURE_QUIZ_FINISHED_SUCCESS, cahierLevelCustomVar);
    }

    /**
     * Failure counterpart of trackCahierLevelFinshedWithSuccess, using the same key layout.
     */
    public static void trackCahierLevelFinshedWithFailure(IAnalyticsManager analyticsManager, String levelName, int levelNumber) {
        Map<String, String> cahierLevelCustomVar = new HashMap<>();
        cahierLevelCustomVar.put("class_name_level", levelName + "-" + levelNumber);
        analyticsManager.sendAction(AnalyticsAction.CAHIER_ADVENTURE_QUIZ_FINISHED_FAILURE, cahierLevelCustomVar);
    }

    /**
     * No null guard: a null quiz name is sent as "" because of toSnakeCase.
     */
    public static void trackStartAdventureQuizEvent(IAnalyticsManager analyticsManager, String quizName) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("quiz_name", toSnakeCase(quizName));
        analyticsManager.sendAction(AnalyticsAction.CAHIER_ADVENTURE_QUIZ_START, eventParams);
    }

    public static void trackFinshAdventureQuizEvent(IAnalyticsManager analyticsManager, String quizName) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("quiz_name", toSnakeCase(quizName));
        analyticsManager.sendAction(AnalyticsAction.CAHIER_ADVENTURE_QUIZ_FINISHED, eventParams);
    }

    /**
     * The action is chosen by the caller. The book title is sent raw under "library_book_name",
     * and a null book still sends the action with an empty map.
     */
    public static void trackLibraryBookAction(IAnalyticsManager analyticsManager, AnalyticsAction analyticsAction, LibraryBook book) {
        Map<String, String> bookCustomVar = new HashMap<>();
        if (book != null) {
            bookCustomVar.put("library_book_name", book.getTitle());
        }
        analyticsManager.sendAction(analyticsAction, bookCustomVar);
    }

    /**
     * Like trackLibraryBookAction, but the category title is snake-cased under "content_name".
     */
    public static void trackNomadPlusContent(IAnalyticsManager analyticsManager, AnalyticsAction analyticsAction, Category category) {
        Map<String, String> contentCustomVar = new HashMap<>();
        if (category != null) {
            contentCustomVar.put("content_name", toSnakeCase(category.getTitle()));
        }
        analyticsManager.sendAction(analyticsAction, contentCustomVar);
    }


    /**
     * A null book sends the event with an empty map; otherwise the raw title goes under
     * "content_clicked".
     */
    public static void trackLibraryBookClickAffinitaire(IAnalyticsManager analyticsManager, LibraryBook book) {
        Map<String, String> bookCustomVar = new HashMap<>();
        if (book != null) {
            bookCustomVar.put("content_clicked", book.getTitle());
        }
        analyticsManager.sendAction(AnalyticsAction.NOMAD_PLUS_AFFINITAIRE_CLICKED, bookCustomVar);
    }

    /**
     * The caller supplies the action; the category title is sent unnormalised under
     * "essential_name".
     */
    public static void trackEssentialAction(IAnalyticsManager analyticsManager, AnalyticsAction analyticsAction, Category category) {
        Map<String, String> essentialCustomVar = new HashMap<>();
        if (category != null) {
            essentialCustomVar.put("essential_name", category.getTitle());
        }
        analyticsManager.sendAction(analyticsAction, essentialCustomVar);
    }

    /**
     * The navigation source is snake-cased under "visit_source"; a null source sends the visit
     * with an empty map.
     */
    public static void trackNomadPlusOpen(IAnalyticsManager analyticsManager, String navigation) {
        Map<String, String> essentialCustomVar = new HashMap<>();
        if (navigation != null) {
            essentialCustomVar.put("visit_source", toSnakeCase(navigation));
        }
        analyticsManager.sendAction(AnalyticsAction.NOMAD_PLUS_VISIT, essentialCustomVar);
    }

    /**
     * The key here is "screenName" in camel case, unlike the snake-case keys elsewhere, and the
     * screen name is sent as given.
     */
    public static void trackNomadPlusSubscriptionButton(IAnalyticsManager analyticsManager, String screenName) {
        Map<String, String> eventParams = new HashMap<>();
        if (screenName != null) {
            eventParams.put("screenName", screenName);
        }
        analyticsManager.sendAction(AnalyticsAction.NOMAD_PLUS_SUBSCRIPTION_BUTTON_CLICKED, eventParams);
    }

    /**
     * Unlike the button event, a null product sends nothing at all.
     */
    public static void trackNomadPlusSubscriptionConfirmed(IAnalyticsManager analyticsManager, String product) {
        if (product != null) {
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("product", product);
            analyticsManager.sendAction(AnalyticsAction.NOMAD_PLUS_SUBSCRIPTION_CONFIRMED, eventParams);
        }
    }

    /**
     * Generic entry point for actions that carry no parameters.
     */
    public static void trackSimpleAction(IAnalyticsManager analyticsManager, AnalyticsAction analyticsAction) {
        analyticsManager.sendAction(analyticsAction, null);
    }

    /**
     * Resolves the chapter's parent discipline through the datasource and sends the discipline
     * event, then the discipline-chapter event. It writes "study_field" into the caller's map
     * before sending it, while the chapter event gets a fresh map. If no parent is found, neither
     * event is sent.
     */
    private static void sendActionForDisciplineAndChapter(IAnalyticsManager analyticsManager,
                                                          IContentDatasource dataSource,
                                                          Category chapter,
                                                          AnalyticsAction disciplineAction,
                                                          AnalyticsAction chapterAction,
                                                          Map<String, String> customVar) {
        // chapter is passed to the datasource before the null check below, so the lookup runs even
        // when a caller has not guarded it.
        Category parentCategory = dataSource.getParentDiscipline(chapter);
        if (parentCategory != null) {
            customVar.put("study_field", toSnakeCase(parentCategory.getTitle()));
            analyticsManager.sendAction(disciplineAction, customVar);

            // The chapter event needs the chapter's own title, so it is sent only when chapter is
            // non-null; the discipline event has already gone out by then.
            if (chapter != null) {
                Map<String, String> quizCustomVar = new HashMap<>();
                quizCustomVar.put("study_field_study_chapter", toSnakeCase(parentCategory.getTitle()) + "-" + toSnakeCase(chapter.getTitle()));
                analyticsManager.sendAction(chapterAction, quizCustomVar);
            }
        }
    }


    /**
     * Turns a flag into "yes" or "no" for the profiling events.
     */
    private static String toBooleanValue(boolean value) {
        return value ? "yes" : "no";
    }

}
