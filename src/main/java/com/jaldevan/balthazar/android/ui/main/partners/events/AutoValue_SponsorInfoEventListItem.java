/*
 * Immutable holder for one Event that rejects null at construction; equality, hash code and
 * toString all derive from that event alone.
 */
package com.jaldevan.balthazar.android.ui.main.partners.events;

import com.jaldevan.balthazar.android.core.model.events.Event;

final class AutoValue_SponsorInfoEventListItem extends SponsorInfoEventListItem {

  private final Event event;

  AutoValue_SponsorInfoEventListItem(Event event) {
    if (event == null) {
      throw new NullPointerException("Null event");
    }
    this.event = event;
  }

  @Override
  Event event() {
    return event;
  }

  @Override
  public String toString() {
    return "SponsorInfoEventListItem{"
        + "event=" + event
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any SponsorInfoEventListItem and reads its event through event() rather than through
    // the field.
    if (o instanceof SponsorInfoEventListItem) {
      SponsorInfoEventListItem that = (SponsorInfoEventListItem) o;
      return this.event.equals(that.event());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    // Because h starts at 1, the result is 1000003 XOR event.hashCode().
    h *= 1000003;
    h ^= this.event.hashCode();
    return h;
  }

}
