/*
 * Shows the events agenda as a vertical list and keeps a month title and previous/next buttons in
 * step with scrolling. The recycler and adapter are set up before the presenter is asked to load,
 * and displayList then fills the adapter with the mixed Date/Event list and jumps to the first
 * header dated today or later. Each scroll resolves the first fully visible row to its day. When
 * that day is in a new month, currentMonth is updated and the title and button visibility are
 * refreshed against firstMonth and lastMonth. The buttons ask the adapter for the neighbouring
 * month's first header and scroll it to the top.
 */
package com.jaldevan.balthazar.android.ui.main.events.agenda

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.events.Event
import com.jaldevan.balthazar.android.ui.core.views.recyclerview.ListPaddingDecoration
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.events.details.EventActivity
import com.jaldevan.balthazar.android.utils.CalendarUtils

import java.util.Date

import kotlinx.android.synthetic.main.fragment_agenda.*

import timber.log.Timber

/**
 * Events' list fragment
 */
class EventsAgendaFragment : AbstractMainFragment<EventsAgendaMvp.IPresenter>(), EventsAgendaMvp.IView {

    /**
     * firstMonth and lastMonth come from the first and last Date in the displayed list and mark
     * where the buttons hide. currentMonth follows scrolling and stays null until the first scroll
     * callback finds a day.
     */
    private var firstMonth: Date? = null
    private var lastMonth: Date? = null
    private var currentMonth: Date? = null
    private var adapter: EventsAgendaAdapter? = null

    companion object {

        fun newInstance(): EventsAgendaFragment {
            return EventsAgendaFragment()
        }
    }

    override fun createPresenter(): EventsAgendaMvp.IPresenter {
        val context = requireContext()
        return EventsAgendaPresenter(DatasourceFactory.businessDataSource(context))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_agenda, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before loadEvents, since displayList writes into it.
        initRecyclerView()
        btn_next.setOnClickListener {
            onNextMonthClicked()
        }
        btn_previous.setOnClickListener {
            onPreviousMonthClicked()
        }
        presenter?.loadEvents()
    }

    /**
     * Does nothing while currentMonth is null. An offset of 0 puts the target header at the top of
     * the list instead of just bringing it into view.
     */
    private fun onPreviousMonthClicked() {
        currentMonth?.let { currentMonth ->
            val previousMonthPosition = adapter?.getPreviousMonthPosition(currentMonth) ?: 0
            if (previousMonthPosition >= 0) {
                (recycler_view.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(previousMonthPosition, 0)
            }
        }
    }

    private fun onNextMonthClicked() {
        currentMonth?.let { currentMonth ->
            val nextMonthPosition = adapter?.getNextMonthPosition(currentMonth) ?: 0
            if (nextMonthPosition >= 0) {
                (recycler_view.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(nextMonthPosition, 0)
            }
        }
    }

    /**
     * The scroll listener captures this same layoutManager to find the first fully visible row.
     */
    private fun initRecyclerView() {
        val localAdapter = EventsAgendaAdapter(presenter)
        adapter = localAdapter
        val layoutManager = LinearLayoutManager(context)
        recycler_view.addItemDecoration(ListPaddingDecoration(requireContext(), 8))
        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = localAdapter
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                onListScrolled(layoutManager)
            }
        })
    }

    /**
     * An event row is resolved to the header above it, so the month shown matches the day the row
     * belongs to.
     */
    private fun onListScrolled(layoutManager: LinearLayoutManager?) {
        layoutManager?.let {
            val firstCompletelyVisibleItemPosition = it.findFirstCompletelyVisibleItemPosition()
            val firstItem = adapter?.getItemAt(firstCompletelyVisibleItemPosition)
            val currentDate = when {
                firstItem is Date -> firstItem
                firstItem is Event -> adapter?.getDateForEvent(firstCompletelyVisibleItemPosition)
                else -> null
            }
            currentDate?.let {
                // currentMonth only changes when the month actually changes, so the title and
                // buttons refresh once per month crossing, not on every scroll step.
                if (currentMonth == null || !CalendarUtils.areInSameMonth(it, currentMonth)) {
                    currentMonth = it
                    refreshCurrentMonthHeader()
                }
            }
        }
    }

    private fun refreshCurrentMonthHeader() {
        currentMonth?.let {
            // FORMAT_NO_MONTH_DAY with FORMAT_SHOW_YEAR gives a month-and-year title.
            val headerDate = DateUtils.formatDateTime(requireContext(), it.time, DateUtils.FORMAT_NO_MONTH_DAY or DateUtils.FORMAT_SHOW_YEAR)
            txt_month.text = headerDate

            val first = firstMonth
            if (first != null && CalendarUtils.areInSameMonth(it, first)) {
                // INVISIBLE keeps the button's space, so the title does not shift at the first or
                // last month.
                btn_previous.visibility = View.INVISIBLE
            } else {
                btn_previous.visibility = View.VISIBLE
            }

            val last = lastMonth
            if (last != null && CalendarUtils.areInSameMonth(it, last)) {
                btn_next.visibility = View.INVISIBLE
            } else {
                btn_next.visibility = View.VISIBLE
            }
        }
    }

    /**
     * If the list has no Date, items.first throws. The catch only logs it, after the adapter has
     * already received the items.
     */
    override fun displayList(items: List<Any>) {
        try {
            adapter?.setItemList(items)
            adapter?.notifyDataSetChanged()

            firstMonth = items.first { it is Date } as Date
            lastMonth = items.last { it is Date } as Date

            //Scroll to next event
            val now = Date()
            // isToday also matches today's header, whose time may already be before now and so
            // fail after(now).
            val index = items.indexOfFirst {
                it is Date && (it.after(now) || CalendarUtils.isToday(it))
            }
            if (index >= 0) {
                recycler_view.scrollToPosition(index)
            } else {
                // No upcoming event: scroll to the end of the list
                val itemCount = adapter?.itemCount ?: return
                // With one item or none there is nothing to scroll to. Otherwise the list jumps to
                // the last row.
                if (itemCount > 1) {
                    recycler_view.scrollToPosition(itemCount - 1)
                }
            }
        } catch (e: Exception) {
            Timber.e("Error scrolling to event")
        }
    }

    override fun openEventPage(event: Event) {
        // The details screen receives only the event's id.
        EventActivity.start(context, event.id())
    }

    override fun toggleProgress(isLoading: Boolean) {
        progress_bar.visibility = if (isLoading) View.VISIBLE else View.GONE
    }
}
