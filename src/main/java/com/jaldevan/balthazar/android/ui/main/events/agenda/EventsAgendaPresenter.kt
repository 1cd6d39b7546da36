/*
 * Builds the agenda list: events from the business datasource are sorted by start, grouped under
 * midnight dates and repeated on every day a multi-day event spans. loadEvents runs that work on
 * the background dispatcher inside the UI scope. It shows progress around it and hands the view
 * one flat list of Date headers and Event objects.
 */
package com.jaldevan.balthazar.android.ui.main.events.agenda

import androidx.annotation.WorkerThread

import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource
import com.jaldevan.balthazar.android.core.model.events.Event
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.utils.CalendarUtils
import com.jaldevan.balthazar.android.utils.CollectionsUtils

import java.util.Date

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.joda.time.DateTime
import org.joda.time.LocalDate

import timber.log.Timber

class EventsAgendaPresenter(private val businessDataSource: IBusinessDatasource)
    : BaseCoroutinePresenter<EventsAgendaMvp.IView>(), EventsAgendaMvp.IPresenter {

    /**
     * Progress is switched on before the launch and off only after the list comes back on the UI
     * scope; when view is null the calls are skipped.
     */
    override fun loadEvents() {
        view?.toggleProgress(true)
        uiScope?.launch {
            val items = withContext(dispatcherBackground) { buildItems() }
            view?.toggleProgress(false)
            view?.displayList(items)
        }
    }

    override fun onEventClicked(event: Event) {
        view?.openEventPage(event)
    }

    /**
     * Blocking datasource call, reached from loadEvents through withContext on the background
     * dispatcher.
     */
    @WorkerThread
    fun buildItems(): MutableList<Any> {
        val items = mutableListOf<Any>()
        val eventsWithLogo = businessDataSource.getAllEventsWithLogo()
        val sortedEvents = eventsWithLogo.sortedBy { it.dateStart }


        //Group by date start
        val eventsPerDate = LinkedHashMap<Date, MutableList<Event>>()
        // LinkedHashMap keeps keys in first-seen order, so with sorted input the start days come
        // out ascending and each day's events keep start-time order.
        for (event in sortedEvents) {
            val resetMidnightDate = CalendarUtils.resetToMidnight(event.dateStart)
            val eventsList = eventsPerDate.getOrPut(resetMidnightDate) { mutableListOf() }
            eventsList.add(event)
        }

        //Group by date start + in between dates if event last on several days
        val groupedEvents = LinkedHashMap<Date, MutableList<Event>>()
        for ((eventDate, events) in eventsPerDate) {
            for (event in events) {

                if (eventDate != null) {

                    //Add event at starting date
                    CollectionsUtils.addValueToMapList(groupedEvents, eventDate, event)

                    //In case event ends on a different day, add it to the agenda on every day it spans
                    try {
                        // Worked case: start Jan 1 10:00, end Jan 3 09:00. Jan 1 is already added;
                        // the loop starts at Jan 2, adds it, moves to Jan 3 and stops because Jan
                        // 3 is not after itself. Jan 3 is then added after the loop, giving three
                        // entries.
                        if (event.dateEnd != null && !CalendarUtils.isSameDay(DateTime(eventDate), DateTime(event.dateEnd))) {
                            val eventStartDate = LocalDate(eventDate)
                            var currentDate = eventStartDate
                            val lastDate = LocalDate(event.dateEnd)
                            currentDate = currentDate.plusDays(1)
                            while (lastDate.isAfter(currentDate)) {
                                val date = CalendarUtils.resetToMidnight(currentDate.toDate())
                                CollectionsUtils.addValueToMapList(groupedEvents, date, event)
                                currentDate = currentDate.plusDays(1)
                            }
                            CollectionsUtils.addValueToMapList(groupedEvents, lastDate.toDate(), event)
                        }
                    } catch (exception: Exception) {
                        // The start-day entry was added before the try, so after a logged failure
                        // the event still shows on its first day.
                        Timber.e("Error handling event with different start/end date")
                    }

                }
            }
        }

        //Add date headers to items
        for ((date, events) in groupedEvents) {
            // Each header is followed directly by its events, so only element type separates
            // headers from events in the list.
            items.add(date)
            items.addAll(events)
        }
        return items
    }
}
