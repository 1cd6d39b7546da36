package com.jaldevan.balthazar.android.core.datasources.events

/**
 * Event triggered when the displayed library book content was switched, with the switch mode
 * given to the library book manager.
 */
class LibraryBookSwitchedEvent(val switchMode: Int) : BaseEvent()
