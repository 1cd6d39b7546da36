package com.jaldevan.balthazar.android.core.utils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jaldevan.balthazar.android.core.datasources.model.ProgressionValue;
import com.jaldevan.balthazar.android.core.datasources.model.SimpleProgressionValue;
import com.jaldevan.balthazar.android.core.datasources.network.entities.forms.ApiSponsorFormAppointment;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.forms.ApiSponsorFormAppointmentListMapper;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Maps between server progression key/value lists and typed Progression objects, and back. Each
 * mapper records the server id of every key it sees in idsMap so the reverse direction can reuse
 * those ids when sending the values again.
 */
public class ProgressionMapperUtils {

    private ProgressionMapperUtils() {
    }


    /**
     * Reads "state" and "questionAnswersIndexes" entries; any other key is not parsed but its id
     * is still kept. Status stays null when no "state" entry exists.
     */
    public static Progression mapQuestionProgression(final List<? extends ProgressionValue> progressionValues,
                                                     final ContentChild contentReference,
                                                     final ContentChild parentContentReference,
                                                     final String contentId,
                                                     final ContentChild serieReference) {

        final Map<String, String> idsMap = new HashMap<>();
        List<Integer> questionsAnsweredIndexes = new ArrayList<>();
        QuestionProgressionStatus status = null;
        for (ProgressionValue progressionValue : progressionValues) {
            final String key = progressionValue.getKey();
            final String value = progressionValue.getValue();
            // A switch on a String throws NullPointerException if a value carries a null key.
            switch (key) {
                case "state":
                    status = QuestionProgressionStatus.fromApiValue(value);
                    break;
                case "questionAnswersIndexes":
                    // Indexes arrive as one semicolon-joined string, e.g. "0;2;5" becomes [0, 2,
                    // 5]. A token that is not an int is logged and skipped, so "1;x;3" yields [1,
                    // 3].
                    String[] values = value.split(";");
                    for (String answerValue : values) {
                        try {
                            questionsAnsweredIndexes.add(Integer.parseInt(answerValue));
                        } catch (NumberFormatException nfe) {
                            Timber.d("Impossible to read int from the received ApiProgression : %s", value);
                        }
                    }
                    break;
            }
            // Runs for every entry, known key or not. A repeated key keeps the id of the last
            // occurrence.
            idsMap.put(key, progressionValue.getId());
        }

        return QuestionProgression.create(contentId, contentReference, parentContentReference, idsMap,
                status, questionsAnsweredIndexes, serieReference);
    }


    /**
     * Only "state" is parsed. A missing state falls back to UNCHECKED below, so the reverse
     * mapping can always read a status.
     */
    public static Progression mapChapterCheckProgression(final List<? extends ProgressionValue> progressionValues,
                                                         final String quizId,
                                                         final ContentChild contentReference,
                                                         final ContentChild parentContentReference,
                                                         final String progressionId) {

        final Map<String, String> idsMap = new HashMap<>();
        ChapterCheckProgressionStatus status = null;
        for (ProgressionValue progressionValue : progressionValues) {
            final String key = progressionValue.getKey();
            final String value = progressionValue.getValue();
            if ("state".equals(key)) {
                status = ChapterCheckProgressionStatus.fromApiValue(value);
            }
            idsMap.put(key, progressionValue.getId());
        }

        return ChapterCheckProgression.create(progressionId, contentReference, parentContentReference,
                idsMap, status == null ? ChapterCheckProgressionStatus.UNCHECKED : status);
    }


    /**
     * Status starts at NOT_STARTED and time elapsed at 0, so an empty list gives a fresh exam
     * progression. A "state" entry replaces the status with whatever fromApiValue returns for its
     * value.
     */
    public static Progression mapCategoryProgression(final List<? extends ProgressionValue> progressionValues,
                                                     final ContentChild contentReference,
                                                     final ContentChild parentContentReference,
                                                     final String contentId) {

        final Map<String, String> idsMap = new HashMap<>();
        ExamProgressionStatus status = ExamProgressionStatus.NOT_STARTED;
        int timeElapsed = 0;
        for (ProgressionValue progressionValue : progressionValues) {
            final String key = progressionValue.getKey();
            final String value = progressionValue.getValue();
            if ("state".equals(key)) {
                status = ExamProgressionStatus.fromApiValue(value);

            } else if ("timeElapsed".equals(key)) {
                try {
                    // On a non-numeric value the previous value stays, which is 0 unless an
                    // earlier "timeElapsed" entry parsed.
                    timeElapsed = Integer.parseInt(value);
                } catch (NumberFormatException nfe) {
                    Timber.d(nfe, "Impossible to parse time elapsed: %s", value);
                }
            }
            idsMap.put(key, progressionValue.getId());
        }

        return ExamProgression.create(contentId, contentReference, parentContentReference, idsMap, status, timeElapsed);
    }


    /**
     * Unlike the other mappers, only the first entry is read. Later entries are ignored and their
     * ids are not kept.
     */
    public static Progression mapSponsorLeadProgression(final List<? extends ProgressionValue> progressionValues,
                                                        final ContentChild contentReference,
                                                        final ContentChild parentContentReference,
                                                        final String contentId) {
        final Map<String, String> idsMap = new HashMap<>();
        SponsorLeadProgressionStatus status = SponsorLeadProgressionStatus.NOT_COMPLETED;
        if (progressionValues.size() > 0) {
            final ProgressionValue progressionValue = progressionValues.get(0);
            final String key = progressionValue.getKey();
            if ("state".equals(key)) {
                status = SponsorLeadProgressionStatus.fromApiValue(progressionValue.getValue());
            }
            idsMap.put(key, progressionValue.getId());
        }

        return SponsorLeadProgression.create(contentId, contentReference, parentContentReference, idsMap, status);
    }


    /**
     * The "state" value here holds a JSON list of appointments, not a status word. The status is
     * never read from the input and always stays NOT_COMPLETED.
     */
    public static Progression mapSponsorLeadAppointmentProgression(List<? extends ProgressionValue> progressionValues,
                                                                   ContentChild contentReference,
                                                                   ContentChild parentContentReference,
                                                                   String contentId) {
        final Map<String, String> idsMap = new HashMap<>();
        SponsorLeadProgressionStatus status = SponsorLeadProgressionStatus.NOT_COMPLETED;
        List<SponsorAppointmentDate> appointmentDatesList = new ArrayList<>();
        for (ProgressionValue progressionValue : progressionValues) {
            final String key = progressionValue.getKey();
            if ("state".equals(key)) {
                String appointmentsSerialized = progressionValue.getValue();
                try {
                    // Any parse or mapping failure is logged and leaves the appointment list as it
                    // was, so the progression is still built.
                    final List<ApiSponsorFormAppointment> apiSponsorFormAppointmentList = LoganSquare.parseList(appointmentsSerialized, ApiSponsorFormAppointment.class);
                    if (apiSponsorFormAppointmentList != null) {
                        appointmentDatesList.addAll(new ApiSponsorFormAppointmentListMapper().map(apiSponsorFormAppointmentList));
                    }
                } catch (Exception ex) {
                    Timber.d("Impossible to read Appointments list from the received ApiProgression : %s", progressionValue.getValue());
                }
            }
            idsMap.put(key, progressionValue.getId());
        }

        return SponsorAppointmentLeadProgression.create(contentId, contentReference, parentContentReference,
                idsMap, status, appointmentDatesList);
    }

    /**
     * Dispatches on the runtime type. Any other Progression subtype, or null, gives an empty list,
     * so nothing is sent for it.
     */
    public static List<SimpleProgressionValue> createSimpleProgressionValueList(Progression progression) {

        if (progression instanceof QuestionProgression) {
            return createSimpleProgressionValueListInternal((QuestionProgression) progression);

        } else if (progression instanceof ExamProgression) {
            return createSimpleProgressionValueListInternal((ExamProgression) progression);

        } else if (progression instanceof SponsorLeadProgression) {
            return createSimpleProgressionValueListInternal((SponsorLeadProgression) progression);

        } else if (progression instanceof ChapterCheckProgression) {
            return createSimpleProgressionValueListInternal((ChapterCheckProgression) progression);

        } else if (progression instanceof SponsorAppointmentLeadProgression) {
            return createSimpleProgressionValueListInternal((SponsorAppointmentLeadProgression) progression);
        }

        return new ArrayList<>();
    }

    /**
     * Entries are written only when they have content. A null status or an empty index list
     * produces no entry, so the result can be empty.
     */
    private static List<SimpleProgressionValue> createSimpleProgressionValueListInternal(QuestionProgression questionProgression) {

        List<SimpleProgressionValue> simpleProgressionValues = new ArrayList<>();
        Map<String, String> idsMap = questionProgression.idsMap();

        if (questionProgression.status() != null) {
            final SimpleProgressionValue simpleProgressionValue = new SimpleProgressionValue();
            if (idsMap != null) {
                // The id is null when the key was never received, which marks the value as new.
                simpleProgressionValue.setId(idsMap.get("state"));
            }
            simpleProgressionValue.setKey("state");
            simpleProgressionValue.setValue(questionProgression.status().apiValue());
            simpleProgressionValues.add(simpleProgressionValue);
        }

        List<Integer> questionsAnsweredIndexes = questionProgression.questionsAnsweredIndexes();
        if (questionsAnsweredIndexes.size() > 0) {
            final SimpleProgressionValue simpleProgressionValue = new SimpleProgressionValue();
            if (idsMap != null) {
                simpleProgressionValue.setId(idsMap.get("questionAnswersIndexes"));
            }
            simpleProgressionValue.setKey("questionAnswersIndexes");
            // Rebuilds the same semicolon-joined form the reader splits, e.g. [0, 2, 5] becomes
            // "0;2;5", with no trailing separator.
            StringBuilder indexesCSV = new StringBuilder();
            int size = questionsAnsweredIndexes.size();
            for (int i = 0; i < size; i++) {
                indexesCSV.append(String.valueOf(questionsAnsweredIndexes.get(i)));
                if (i < size - 1) {
                    indexesCSV.append(";");
                }
            }
            simpleProgressionValue.setValue(indexesCSV.toString());
            simpleProgressionValues.add(simpleProgressionValue);
        }

        return simpleProgressionValues;
    }

    private static List<SimpleProgressionValue> createSimpleProgressionValueListInternal(ChapterCheckProgression chapterCheckProgression) {

        List<SimpleProgressionValue> simpleProgressionValues = new ArrayList<>();
        Map<String, String> idsMap = chapterCheckProgression.idsMap();

        final SimpleProgressionValue simpleProgressionValue = new SimpleProgressionValue();
        if (idsMap != null) {
            simpleProgressionValue.setId(idsMap.get("state"));
        }
        simpleProgressionValue.setKey("state");
        // Relies on status being non-null, which mapChapterCheckProgression guarantees by
        // defaulting to UNCHECKED.
        simpleProgressionValue.setValue(chapterCheckProgression.status().apiValue());
        simpleProgressionValues.add(simpleProgressionValue);

        return simpleProgressionValues;
    }

    private static List<SimpleProgressionValue> createSimpleProgressionValueListInternal(SponsorAppointmentLeadProgression questionProgression) {

        List<SimpleProgressionValue> simpleProgressionValues = new ArrayList<>();
        Map<String, String> idsMap = questionProgression.idsMap();

        final SimpleProgressionValue simpleProgressionValue = new SimpleProgressionValue();
        if (idsMap != null) {
            simpleProgressionValue.setId(idsMap.get("state"));
        }
        simpleProgressionValue.setKey("state");
        // The appointments go back under the "state" key as JSON, mirroring what
        // mapSponsorLeadAppointmentProgression parses.
        simpleProgressionValue.setValue(SponsorAppointmentDate.getAppointmentsAsJSONString(questionProgression.appointmentDates()));
        simpleProgressionValues.add(simpleProgressionValue);

        return simpleProgressionValues;
    }



    /**
     * Always writes both keys. The time is sent as a decimal string, e.g. 0 becomes "0".
     */
    private static List<SimpleProgressionValue> createSimpleProgressionValueListInternal(ExamProgression examProgression) {

        List<SimpleProgressionValue> simpleProgressionValues = new ArrayList<>();
        Map<String, String> idsMap = examProgression.idsMap();

        final SimpleProgressionValue simpleProgressionValueStatus = new SimpleProgressionValue();
        if (idsMap != null) {
            simpleProgressionValueStatus.setId(idsMap.get("state"));
        }
        simpleProgressionValueStatus.setKey("state");
        simpleProgressionValueStatus.setValue(examProgression.status().apiValue());
        simpleProgressionValues.add(simpleProgressionValueStatus);


        final SimpleProgressionValue simpleProgressionValueTimeElapsed = new SimpleProgressionValue();
        if (idsMap != null) {
            simpleProgressionValueTimeElapsed.setId(idsMap.get("timeElapsed"));
        }
        simpleProgressionValueTimeElapsed.setKey("timeElapsed");
        simpleProgressionValueTimeElapsed.setValue(String.valueOf(examProgression.timeElapsed()));
        simpleProgressionValues.add(simpleProgressionValueTimeElapsed);

        return simpleProgressionValues;
    }

    private static List<SimpleProgressionValue> createSimpleProgressionValueListInternal(SponsorLeadProgression sponsorLeadProgression) {

        List<SimpleProgressionValue> simpleProgressionValues = new ArrayList<>();
        Map<String, String> idsMap = sponsorLeadProgression.idsMap();

        final SimpleProgressionValue simpleProgressionValue = new SimpleProgressionValue();
        if (idsMap != null) {
            simpleProgressionValue.setId(idsMap.get("state"));
        }
        simpleProgressionValue.setKey("state");
        simpleProgressionValue.setValue(sponsorLeadProgression.status().apiValue());
        simpleProgressionValues.add(simpleProgressionValue);

        return simpleProgressionValues;
    }
}
