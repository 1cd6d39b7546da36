package com.jaldevan.balthazar.android.core.datasources.events;

/**
 * Posted once the logged user's session and content are cleared.
 */
public class LogoutEvent extends BaseEvent {
}
