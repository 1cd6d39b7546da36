/*
 * Adapts the static ApiSponsorFormAppointment.map to the Mapper interface so that it can be passed
 * wherever a Mapper is expected.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.forms;

import com.jaldevan.balthazar.android.core.datasources.network.entities.forms.ApiSponsorFormAppointment;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorAppointmentDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapper form of ApiSponsorFormAppointment.map; null input gives an empty list.
 */
public class ApiSponsorFormAppointmentListMapper implements Mapper<List<ApiSponsorFormAppointment>, List<SponsorAppointmentDate>> {

    @Override
    public List<SponsorAppointmentDate> map(List<ApiSponsorFormAppointment> apiAppointments) {
        // For null input a new mutable ArrayList is returned, so callers never receive null from
        // this mapper.
        return apiAppointments != null ? ApiSponsorFormAppointment.map(apiAppointments) : new ArrayList<>();
    }
}
