/*
 * Rebuilds an AppEvent from the ApiAppEvent received over the network: the ISO 8601 date text is
 * parsed first, the associated model string is turned back into its enum through fromApiValue, and
 * the other fields pass through unchanged.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.appEvent

import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.appEvents.AppEvent
import com.jaldevan.balthazar.android.core.model.content.appEvents.AppEventAssociatedModel
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter

class ApiAppEventMapper : Mapper<ApiAppEvent, AppEvent> {

    override fun map(model: ApiAppEvent?): AppEvent? {
        if (model == null) {
            return null
        }
        val eventDate = ISO8601DateFormatter.parseISOString(model.eventDate)
        // Arguments are passed by position, so their order must follow AppEvent's constructor.
        return AppEvent(model.appId,
                        model.appVersion,
                        model.libraryBookId,
                        AppEventAssociatedModel.fromApiValue(model.associatedModel),
                        model.member,
                        model.contentId,
                        model.eventType,
                        model.eventData,
                        eventDate)
    }

}
