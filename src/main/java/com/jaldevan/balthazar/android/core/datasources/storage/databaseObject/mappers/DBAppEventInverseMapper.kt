/*
 * Turns a stored DBAppEvent row back into an AppEvent by copying fields in constructor order and
 * rebuilding the two values that the row keeps as strings; a null row gives null.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers

import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.DBAppEvent
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.appEvents.AppEvent
import com.jaldevan.balthazar.android.core.model.content.appEvents.AppEventAssociatedModel
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter

class DBAppEventInverseMapper : Mapper<DBAppEvent, AppEvent> {
    override fun map(model: DBAppEvent?): AppEvent? {
        if (model == null) return null

        // The ISO 8601 text written by DBAppEventMapper becomes a date again, and the associated
        // model string goes back through AppEventAssociatedModel.fromApiValue.
        val date = ISO8601DateFormatter.parseISOString(model.eventDate)

        return AppEvent(
            model.appId,
            model.appVersion,
            model.libraryBookId,
            AppEventAssociatedModel.fromApiValue(model.associatedModel),
            model.member,
            model.contentId,
            model.eventType,
            model.eventData,
            date
        )
    }
}
