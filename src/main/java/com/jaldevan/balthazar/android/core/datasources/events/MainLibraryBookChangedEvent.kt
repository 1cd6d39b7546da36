package com.jaldevan.balthazar.android.core.datasources.events

/**
 * Event triggered when the main library book of the profile changed.
 */
class MainLibraryBookChangedEvent(val previousAppId: String) : BaseEvent()
