package com.jaldevan.balthazar.android.core.datasources.events

/**
 * Event triggered when a downloaded library book was deleted.
 */
class LibraryBookDeletedEvent : BaseEvent()
