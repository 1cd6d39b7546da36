package com.jaldevan.balthazar.android.core.model.notifications

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A planned content notification of one type (the request code as text) for one time slot. It
 * holds the ids of the contents still waiting to be notified; the alarm carries the first one.
 */
class LocalNotification(val typeIdentifier: String, val `when`: Long) {

    /**
     * Set this before reading id, which switches from a day slot to an hour slot. Slots are cut in
     * the device time zone.
     */
    var uniquePerHour = false

    var objectIds: MutableList<String>? = null

    var descriptionLabelParameter: String? = null

    /**
     * One entry per type and slot: the day of [when], or its hour when [uniquePerHour]. For
     * example type "5000" due on 3 May 2024 at 14:20 gives "5000_20240503" ("5000_2024050314"
     * per hour), so a later scheduling on the same day finds the same entry.
     */
    val id: String
        get() = typeIdentifier + "_" + SimpleDateFormat(if (uniquePerHour) "yyyyMMddHH" else "yyyyMMdd", Locale.US).format(Date(`when`))
}
