/*
 * Describes one app event with optional identifiers, an associated model, a free-form data map and
 * a date, and moves it across Android Parcels. writeToParcel and createFromParcel must handle
 * fields in the same order, with an int flag before the nullable enum and before the map. The
 * companion also removes duplicate events from a list.
 */
package com.jaldevan.balthazar.android.core.model.content.appEvents

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class AppEvent(
        val appId: String?,
        val appVersion: String?,
        val libraryBookId: String? = null,
        val associatedModel: AppEventAssociatedModel?,
        val member: String?,
        val contentId: String?,
        val eventType: String?,
        val eventData: Map<String, Any?>?,
        val eventDate: Date?

) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<AppEvent> = object : Parcelable.Creator<AppEvent> {
            override fun createFromParcel(source: Parcel): AppEvent = AppEvent(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if (source.readInt() == 0) null else  enumValueOf<AppEventAssociatedModel>(source.readString()!!),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if (source.readInt() == 0) null else  LinkedHashMap<String, Any?>().apply { val size = source.readInt(); (0 until size).forEach { this@apply.put(source.readString()!!, source.readValue(AppEvent::class.java.classLoader)) }},
                    source.readSerializable() as Date?
            )
            override fun newArray(size: Int): Array<AppEvent?> = arrayOfNulls(size)
        }

        /**
         * distinctBy keeps the first event for each key, and a null list gives an empty list.
         * appId, appVersion, libraryBookId and associatedModel are not part of the key, so events
         * that differ only there count as duplicates.
         */
        fun getDistinctAppEvents(appEvents: List<AppEvent>?) : List<AppEvent> {
            // Events are considered duplicates when member, content, date, type and data all match
            return appEvents?.distinctBy {
                listOf(it.member, it.contentId, it.eventDate, it.eventType, it.eventData)
            } ?: emptyList()
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(appId)
        dest.writeString(appVersion)
        dest.writeString(libraryBookId)
        if (associatedModel == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(associatedModel.name)
        }
        dest.writeString(member)
        dest.writeString(contentId)
        dest.writeString(eventType)
        if (eventData == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(eventData.size)
            eventData.forEach{
                key, value ->
                dest.writeString(key)
                // writeValue handles only types Parcel knows, so an unsupported value in eventData
                // throws when the event is written.
                dest.writeValue(value)
            }
        }
        // A null date is written as null too, which the reading side casts back to Date?.
        dest.writeSerializable(eventDate)
    }
}
