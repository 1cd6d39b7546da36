package com.jaldevan.balthazar.android.core.datasources.events

/**
 * Event triggered before the displayed library book is switched.
 */
class LibraryBookBeforeSwitchEvent(val previousBookDisplayed : String?, val nextBookDisplayed : String?) : BaseEvent()
