/*
 * Carries one appointment choice as a day string and a slot string, and converts lists of them
 * into SponsorAppointmentDate models.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.forms;

import com.jaldevan.balthazar.android.core.model.sponsors.SponsorAppointmentDate;
import com.jaldevan.balthazar.android.core.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ApiSponsorFormAppointment
{
    public String day;

    public String slot;

    /**
     * Builds one model per input element and keeps the input order; apiAppointments must be
     * non-null.
     */
    public static List<SponsorAppointmentDate> map(List<ApiSponsorFormAppointment> apiAppointments)
    {
        List<SponsorAppointmentDate> ret = new ArrayList<>();
        for (ApiSponsorFormAppointment apiAppointment : apiAppointments)
        {
            Date date = DateFormatter.parseISOString(apiAppointment.day);
            // Calendar.getInstance uses the default time zone, so the parsed instant is viewed in
            // local time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            ret.add(new SponsorAppointmentDate(calendar, SponsorAppointmentDate.AppointmentSlot.fromApiValue(apiAppointment.slot)));
        }

        return ret;
    }
}
