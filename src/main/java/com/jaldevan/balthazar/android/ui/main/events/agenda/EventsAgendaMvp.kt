/*
 * Contract between the agenda screen and its presenter: the presenter loads events and handles
 * taps, while the view shows a mixed list, progress and event pages.
 */
package com.jaldevan.balthazar.android.ui.main.events.agenda

import com.jaldevan.balthazar.android.core.model.events.Event
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface EventsAgendaMvp {

    interface IView: Mvp.IView {
        fun displayList(items: List<Any>)
        fun openEventPage(event: Event)
        fun toggleProgress(isLoading: Boolean)
    }

    interface IPresenter : Mvp.IPresenter<IView> {
        fun loadEvents()
        fun onEventClicked(event: Event)
    }

}
