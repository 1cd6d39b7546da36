/*
 * Abstract value type for a sponsor lead that also carries a list of SponsorAppointmentDate
 * entries; it shares SponsorLeadProgressionStatus with SponsorLeadProgression but does not extend
 * it. create fixes contentType to ContentType.UNKNOWN and passes null as the last constructor
 * argument.
 */
package com.jaldevan.balthazar.android.core.model.content.progression;

import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorAppointmentDate;

import java.util.List;
import java.util.Map;

public abstract class SponsorAppointmentLeadProgression implements Progression {

    /**
     * The same value is used by ExamProgression and SponsorLeadProgression, so contentType() alone
     * cannot tell these types apart; a check on the class can.
     */
    public static final ContentType CONTENT_TYPE = ContentType.UNKNOWN;

    public static SponsorAppointmentLeadProgression create(String appId,
                                         ContentChild content,
                                         ContentChild context,
                                         Map<String, String> idsMap,
                                         SponsorLeadProgressionStatus status,
                                         List<SponsorAppointmentDate> appointmentDates) {
        return new AutoValue_SponsorAppointmentLeadProgression(appId, content, CONTENT_TYPE, context, idsMap, status, appointmentDates, null);
    }

    @Override
    public abstract ContentChild content();

    @Override
    public abstract ContentType contentType();

    @Override
    public abstract ContentChild context();

    @Override
    public abstract Map<String, String> idsMap();

    @Override
    public abstract ContentChild parent();

    public abstract SponsorLeadProgressionStatus status();

    public abstract List<SponsorAppointmentDate> appointmentDates();

}
