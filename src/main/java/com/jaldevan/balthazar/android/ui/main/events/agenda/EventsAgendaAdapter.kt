/*
 * Feeds a RecyclerView with a mixed list in which Date items become day header rows and every
 * other item gets an event row, with the holder type picked from each item's runtime class.
 * getDateForEvent takes the nearest Date at or above a position, so a day's events are read as
 * belonging to the header above them. The month-navigation methods scan the same list for header
 * Dates in a different month from a given one and return positions for the fragment to scroll to.
 * Event rows pass clicks to the presenter given at construction.
 */
package com.jaldevan.balthazar.android.ui.main.events.agenda

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.events.Event
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.utils.CalendarUtils
import com.jaldevan.balthazar.android.utils.FormatUtils
import com.squareup.picasso.Picasso

import java.util.Date

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_events_list.*

/**
 * List adapter for events' agenda
 */
class EventsAgendaAdapter(private val presenter: EventsAgendaMvp.IPresenter) : BaseListAdapter<BaseListViewHolder<Any>, Any>() {

    // getItemViewType returns VIEW_TYPE_DAY for Date items and VIEW_TYPE_EVENT for everything
    // else, and onCreateViewHolder maps these back to holder classes.
    companion object {
        const val VIEW_TYPE_EVENT = 0
        const val VIEW_TYPE_DAY = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListViewHolder<Any> {
        // Any view type other than VIEW_TYPE_DAY gets an event holder.
        return (if (viewType == VIEW_TYPE_DAY) {
            EventsAgendaHeaderViewHolder.newInstance(parent.context, parent)
        } else {
            EventsAgendaItemViewHolder.newInstance(parent.context, parent, presenter)
        }) as BaseListViewHolder<Any>
    }

    override fun getItemViewType(position: Int): Int {
        // Only the item's class decides the row type, so a non-Event, non-Date item still gets an
        // event row, whose update ignores it.
        return if (getItemAt(position) is Date) {
            VIEW_TYPE_DAY
        } else {
            VIEW_TYPE_EVENT
        }
    }

    override fun onBindViewHolder(holder: BaseListViewHolder<Any>, position: Int) {
        // Each holder checks the item type itself in update.
        holder.update(position, getItemAt(position))
    }

    // Returns the index of the first header Date in the same month as the given date, or -1 if
    // none matches. For example, with same-month headers at 0 and 3, it returns 0.
    private fun getPositionForMonth(month: Date?): Int {
        // No list yet: fall back to the top of the list
        val items = itemList ?: return 0
        items.forEachIndexed { index, item ->
            if (item is Date && CalendarUtils.areInSameMonth(month, item)) {
                return index
            }
        }
        return -1
    }

    // Walks backwards from the given position, including it, so a header position returns its own
    // Date, and an event returns the header above it. Returns null if no Date is found at or
    // before the position.
    fun getDateForEvent(eventPosition: Int): Date? {
        var i = eventPosition
        while (i >= 0) {
            val item = getItemAt(i)
            if (item is Date) {
                return item
            }
            i--
        }
        return null
    }

    // Scans forward from just after the current month's first header and returns the first header
    // in another month. For example, with month A headers at 0 and 4 and a month B header at 7,
    // the scan starts at 1, skips 4 and returns 7. If no later month is found, it returns 0.
    fun getNextMonthPosition(currentMonth: Date): Int {
        val currentMonthPosition = getPositionForMonth(currentMonth)
        var i = currentMonthPosition + 1
        val itemCount = itemCount
        // The loop runs while i < itemCount, so it stops at the last row when no later month is
        // found.
        while (i < itemCount) {
            val item = getItemAt(i)
            if (item is Date) {
                if (!CalendarUtils.areInSameMonth(currentMonth, item)) {
                    return i
                }
            }
            i += 1
        }
        return 0
    }

    // Scans backwards from just before the current month's first header. The first other-month
    // header found is the last day of the earlier month, so it is looked up again to get that
    // month's first header. For example, with month A at 0 and 3 and month B starting at 6, the
    // scan hits 3 and returns 0.
    fun getPreviousMonthPosition(currentMonth: Date): Int {
        val currentMonthPosition = getPositionForMonth(currentMonth)
        var i = currentMonthPosition - 1
        while (i >= 0) {
            val item = getItemAt(i)
            if (item is Date) {
                if (!CalendarUtils.areInSameMonth(currentMonth, item)) {
                    return getPositionForMonth(item)
                }
            }
            i -= 1
        }
        return 0
    }

    class EventsAgendaItemViewHolder private constructor(override val containerView: View, val presenter: EventsAgendaMvp.IPresenter?) : BaseListViewHolder<Any>(containerView), LayoutContainer {

        companion object {

            fun newInstance(context: Context, parent: ViewGroup, presenter: EventsAgendaMvp.IPresenter?): EventsAgendaItemViewHolder {
                return EventsAgendaItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_events_list, parent, false), presenter)
            }
        }

        override fun update(position: Int, item: Any) {
            if (item is Event) {
                item_events_list_event_title_textview.text = item.title ?: ""
                // All-day events hide the time row with GONE, so it takes no space.
                if (!item.entireDays) {
                    item_events_list_event_time_textview.visibility = View.VISIBLE
                    item_events_list_event_time_textview.text = FormatUtils.formatTime(item.dateStart)
                } else {
                    item_events_list_event_time_textview.text = ""
                    item_events_list_event_time_textview.visibility = View.GONE
                }
                // Holders are recycled, so a pending load is cancelled and the image is cleared
                // first. Otherwise a late load or an old logo could show on this row. With no logo
                // URL, the image stays empty.
                Picasso.get().cancelRequest(item_events_list_event_logo_imageview)
                item_events_list_event_logo_imageview.setImageResource(0)
                item.logo?.mediaFile?.let { mediaUrl ->
                    Picasso.get()
                            .load(mediaUrl)
                            .into(item_events_list_event_logo_imageview)
                }
                // The listener is set again on every bind, so a click reports the event now bound,
                // not an earlier one.
                containerView.setOnClickListener {
                    presenter?.onEventClicked(item)
                }
            }
        }
    }

    // The header text is only set when the inflated root is a TextView, because of the safe cast.
    class EventsAgendaHeaderViewHolder private constructor(override val containerView: View) : BaseListViewHolder<Any>(containerView), LayoutContainer {

        companion object {

            fun newInstance(context: Context, parent: ViewGroup): EventsAgendaHeaderViewHolder {
                return EventsAgendaHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_events_list_header, parent, false))
            }
        }

        override fun update(position: Int, item: Any) {
            if (item is Date) {
                // Formats the weekday and date without the year, in the device locale. The first
                // character is then uppercased, so a lowercase weekday name from the locale format
                // starts with a capital.
                val headerDate = DateUtils.formatDateTime(containerView.context, item.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_NO_YEAR)
                (containerView as? TextView)?.text = headerDate.substring(0, 1).toUpperCase() + headerDate.substring(1)
            }
        }
    }
}
