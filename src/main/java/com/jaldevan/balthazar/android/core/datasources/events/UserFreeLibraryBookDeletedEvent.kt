package com.jaldevan.balthazar.android.core.datasources.events

/**
 * Event triggered when a free library book has been deleted.
 */
class UserFreeLibraryBookDeletedEvent(val freeLibraryBookId : String) : BaseEvent()
