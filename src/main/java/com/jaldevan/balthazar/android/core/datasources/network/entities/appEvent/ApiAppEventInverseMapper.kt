/*
 * Turns an AppEvent into a new ApiAppEvent for the network by copying its fields, reducing the
 * associated model to its API value and writing the date as ISO 8601 text; ApiAppEventMapper reads
 * the same fields back.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.appEvent

import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.appEvents.AppEvent
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter

class ApiAppEventInverseMapper : Mapper<AppEvent, ApiAppEvent> {

    override fun map(model: AppEvent?): ApiAppEvent? {
        if (model == null) {
            return null
        }
        val result = ApiAppEvent()
        result.appId = model.appId
        result.appVersion = model.appVersion
        result.libraryBookId = model.libraryBookId
        result.member = model.member
        // A missing associated model leaves the field null rather than failing.
        result.associatedModel = model.associatedModel?.apiValue
        result.contentId = model.contentId
        result.eventType = model.eventType
        result.eventData = model.eventData
        // format date in ISO8601
        result.eventDate = ISO8601DateFormatter.formatDate(model.eventDate)
        return result
    }

}
