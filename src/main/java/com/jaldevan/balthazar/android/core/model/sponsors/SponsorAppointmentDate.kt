/*
 * Pairs an optional calendar day with an optional time slot for a sponsor appointment, and turns
 * lists of these into a JSON array string. Each slot carries its API string.
 */
package com.jaldevan.balthazar.android.core.model.sponsors

import com.jaldevan.balthazar.android.core.utils.DateFormatter
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SponsorAppointmentDate(
    val selectedDate: Calendar?,
    val slot: AppointmentSlot?) {

    enum class AppointmentSlot(val apiValue: String) {
        AM("morning"),
        PM("afternoon"),
        DAY("day"),
        SLOT("slot");

        companion object {
            @JvmStatic
            fun fromApiValue(apiValue: String): AppointmentSlot? {
                // Scans every constant, so an unknown or differently cased string returns null
                // instead of throwing.
                for (appointmentSlot in values()) {
                    if (apiValue == appointmentSlot.apiValue) {
                        return appointmentSlot
                    }
                }
                return null
            }
        }
    }

    companion object {
        @JvmStatic
        fun getAppointmentsAsJSONString(appointmentDateList: List<SponsorAppointmentDate?>?): String {
            val appointmentJSONList = JSONArray()
            // A null list, an empty list and null entries all add nothing, which gives "[]".
            appointmentDateList?.filterNotNull()?.forEach { appointmentDate: SponsorAppointmentDate ->
                val appointmentJSON = JSONObject()
                try {
                    appointmentJSON.put("day", DateFormatter.formatDate(appointmentDate.selectedDate?.time))
                    // With org.json, putting a null value removes the key, so a missing slot
                    // leaves only "day" in the object.
                    appointmentJSON.put("slot", appointmentDate.slot?.apiValue)
                    // The object is added only after both puts succeed, so an entry that fails is
                    // logged and dropped.
                    appointmentJSONList.put(appointmentJSON)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return appointmentJSONList.toString()
        }
    }

}
