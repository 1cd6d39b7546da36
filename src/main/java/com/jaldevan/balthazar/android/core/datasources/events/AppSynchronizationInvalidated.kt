package com.jaldevan.balthazar.android.core.datasources.events

/**
 * Event triggered when the app synchronization has been invalidated.
 */
class AppSynchronizationInvalidated : BaseEvent()
