/*
 * Abstract value type wrapping one Event for the event list; create builds the concrete instance,
 * which checks for null.
 */
package com.jaldevan.balthazar.android.ui.main.partners.events;

import com.jaldevan.balthazar.android.core.model.events.Event;

abstract class SponsorInfoEventListItem {
  abstract Event event();

  public static SponsorInfoEventListItem create(Event event) {
    return new AutoValue_SponsorInfoEventListItem(event);
  }
}
