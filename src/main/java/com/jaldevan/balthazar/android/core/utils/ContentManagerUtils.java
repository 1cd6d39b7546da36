/*
 * Builds a new progression record for course content and stores it, but only when the incoming
 * values differ from the existing progression. Each method takes the current progression, which
 * may be null, and copies its ids map so the replacement keeps the same identifiers. It checks the
 * existing record's type and compares the relevant fields. On a difference it creates a record
 * through the model's create factory and passes it to IDynamicContentManager.updateProgression.
 * The return value is the new record, or null when nothing changed and nothing was written, so
 * callers can tell whether an update happened.
 */
package com.jaldevan.balthazar.android.core.utils;

import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.progression.ChapterCheckProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.ChapterCheckProgressionStatus;
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgressionStatus;
import com.jaldevan.balthazar.android.core.model.content.progression.Progression;
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgressionStatus;
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorAppointmentLeadProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorLeadProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorLeadProgressionStatus;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorAppointmentDate;

import java.util.List;
import java.util.Map;

/**
 * Utils class for content structure CRUD
 */

public class ContentManagerUtils {

    private ContentManagerUtils() {
        //static class
    }

    /**
     * Writes a chapter-check record when progressionIt is null, is another progression type, or
     * holds a different status; an existing record with an equal status returns null with no
     * write.
     */
    public static Progression setNewChapterCheckProgression(IDynamicContentManager contentManager, String userId, ContentChild course,
                                                            ContentChild chapter, ChapterCheckProgressionStatus newStatus, Progression progressionIt) {
        ChapterCheckProgression newItChapterCheckProgression = null;
        Map<String, String> ids = null;
        if (progressionIt != null) {
            // With no previous progression, ids stays null and the factory receives null
            // identifiers.
            ids = progressionIt.idsMap();
        }

        // instanceof is false for null, so the cast on the right is only reached for an existing
        // chapter-check record; newStatus must then be non-null, since equals is called on it.
        boolean status_changed = !(progressionIt instanceof ChapterCheckProgression)
                || !newStatus.equals(((ChapterCheckProgression) progressionIt).status());

        if (status_changed) {
            newItChapterCheckProgression = ChapterCheckProgression.create(userId, course, chapter, ids, newStatus);
            contentManager.updateProgression(newItChapterCheckProgression);
        }
        return newItChapterCheckProgression;
    }

    public static Progression setNewQuestionProgression(IDynamicContentManager contentManager, String userId, ContentChild course,
                                                        ContentChild chapter, ContentChild question,
                                                        QuestionProgressionStatus newStatus, List<Integer> questionsAnsweredIndexes,
                                                        Progression progressionIt) {
        QuestionProgression newItQuestionProgression = null;
        Map<String, String> ids = null;
        if (progressionIt != null) {
            ids = progressionIt.idsMap();
        }

        boolean status_answered_changed;

        // A null status always counts as a change, which also keeps newStatus.equals from being
        // called on null.
        if (newStatus == null || !(progressionIt instanceof QuestionProgression)) {
            status_answered_changed = true;
        } else {
            QuestionProgression questionProgression = (QuestionProgression) progressionIt;
            // With an equal status, a null index list or any difference under List.equals counts
            // as a change; order matters, so [0, 2] against [2, 0] produces a new record.
            status_answered_changed = !newStatus.equals(questionProgression.status())
                    || questionsAnsweredIndexes == null
                    || !questionsAnsweredIndexes.equals(questionProgression.questionsAnsweredIndexes());
        }

        if (status_answered_changed) {
            newItQuestionProgression = QuestionProgression.create(userId, course, chapter, ids, newStatus, questionsAnsweredIndexes, question);
            contentManager.updateProgression(newItQuestionProgression);
        }
        return newItQuestionProgression;
    }

    public static Progression setNewExamProgression(IDynamicContentManager contentManager, String userId, ContentChild course,
                                                    ContentChild exam, ExamProgressionStatus newStatus, int newTimeElapsedValue, Progression progressionIt) {
        ExamProgression newItExamProgression = null;
        Map<String, String> ids = null;
        if (progressionIt != null) {
            ids = progressionIt.idsMap();
        }

        // Exam progress changes on status or elapsed time: the same status with 120 against a
        // stored 90 still creates and stores a new record.
        boolean status_time_changed = !(progressionIt instanceof ExamProgression)
                || !newStatus.equals(((ExamProgression) progressionIt).status())
                || ((ExamProgression) progressionIt).timeElapsed() != newTimeElapsedValue;

        if (status_time_changed) {
            newItExamProgression = ExamProgression.create(userId, course, exam, ids, newStatus, newTimeElapsedValue);
            contentManager.updateProgression(newItExamProgression);
        }
        return newItExamProgression;
    }

    public static Progression setNewSponsorLeadProgression(IDynamicContentManager contentManager, ContentChild course,
                                                           ContentChild sponsorContent, SponsorLeadProgressionStatus newStatus, Progression progressionIt) {
        SponsorLeadProgression newItSponsorLeadProgression = null;
        Map<String, String> ids = null;
        // The sponsor lead record is always created with a null user id, as this method takes
        // none.
        String userId = null;
        if (progressionIt != null) {
            ids = progressionIt.idsMap();
        }

        boolean status_changed = !(progressionIt instanceof SponsorLeadProgression)
                || !newStatus.equals(((SponsorLeadProgression) progressionIt).status());

        if (status_changed) {
            newItSponsorLeadProgression = SponsorLeadProgression.create(userId, course, sponsorContent, ids, newStatus);
            contentManager.updateProgression(newItSponsorLeadProgression);
        }

        return newItSponsorLeadProgression;
    }

    public static Progression setNewSponsorLeadApppointmentProgression(IDynamicContentManager contentManager,
                                                                       String userId, ContentChild course,
                                                                       ContentChild sponsorContent, SponsorLeadProgressionStatus newStatus, Progression progressionIt,
                                                                       List<SponsorAppointmentDate> datesAppointment) {
        SponsorAppointmentLeadProgression newItSponsorLeadProgression = null;
        Map<String, String> ids = null;

        if (progressionIt != null) {
            ids = progressionIt.idsMap();
        }

        // The existing record is compared as a SponsorLeadProgression and only its status is
        // checked; a change in datesAppointment alone returns null and writes nothing.
        boolean status_changed = !(progressionIt instanceof SponsorLeadProgression)
                || !newStatus.equals(((SponsorLeadProgression) progressionIt).status());
        if (status_changed) {
            newItSponsorLeadProgression = SponsorAppointmentLeadProgression.create(userId, course, sponsorContent, ids, newStatus, datesAppointment);
            contentManager.updateProgression(newItSponsorLeadProgression);
        }

        return newItSponsorLeadProgression;
    }

}
