/*
 * Handles the invite-parents click: it tracks an event tagged with the session's access type, then
 * tells the view to open the invite page.
 */
package com.jaldevan.balthazar.android.ui.main.family.child

import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.utils.AppEventsManager

class ChildNoFamilyPresenter(
    private val appEventsManager: AppEventsManager,
    private val userSessionManager: UserSessionManager
) : BaseCoroutinePresenter<ChildNoFamilyMvp.IView>(), ChildNoFamilyMvp.IPresenter {

    override fun onInviteParentsButtonClicked() {
        val userAccessType = userSessionManager.userAccessType
        val event = appEventsManager.createFamilyInviteParentClickedEvent(userAccessType)
        appEventsManager.trackAppEvent(event)
        // When no view is attached this call is skipped, but the event has already been tracked.
        view?.openInvitePatentsPage()
    }
}
