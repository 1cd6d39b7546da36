/*
 * Orders events by start date, earliest first, and puts events with no start date after all dated
 * ones; two undated events compare equal.
 */
package com.jaldevan.balthazar.android.core.utils.comparators;

import com.jaldevan.balthazar.android.core.model.events.Event;

import java.util.Comparator;

public class EventDateComparator implements Comparator<Event> {

    @Override
    public int compare(Event event1, Event event2) {

        // Both nulls are checked first, so the single-null branches below never have to order two
        // undated events.
        if(event2.getDateStart() == null && event1.getDateStart() == null) {
            return 0;
        } else if(event1.getDateStart() == null) {
            return 1;
        } else if(event2.getDateStart() == null) {
            return -1;
        } else {
            return event1.getDateStart().compareTo(event2.getDateStart());
        }
    }
}
