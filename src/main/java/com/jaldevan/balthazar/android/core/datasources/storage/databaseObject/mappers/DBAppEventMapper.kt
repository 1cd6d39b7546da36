/*
 * Builds a DBAppEvent row from an AppEvent by copying each field so the event can be stored; a
 * null event maps to null.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers

import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.DBAppEvent
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.appEvents.AppEvent
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter

class DBAppEventMapper : Mapper<AppEvent, DBAppEvent> {

    override fun map(model: AppEvent?): DBAppEvent? {
        if (model == null) return null

        val result = DBAppEvent()
        result.appId = model.appId
        result.appVersion = model.appVersion
        result.libraryBookId = model.libraryBookId
        result.member = model.member
        // Stored as its API string; a null associated model leaves the column null.
        result.associatedModel = model.associatedModel?.apiValue
        result.contentId = model.contentId
        result.eventType = model.eventType
        result.eventData = model.eventData
        // Dates are kept as ISO 8601 text, which DBAppEventInverseMapper parses back.
        result.eventDate = ISO8601DateFormatter.formatDate(model.eventDate)

        return result
    }
}
