package com.jaldevan.balthazar.android.core.datasources.events

/**
 * Event triggered when the coaching stats of the day were updated.
 */
class StatsUpdatedEvent : BaseEvent()
