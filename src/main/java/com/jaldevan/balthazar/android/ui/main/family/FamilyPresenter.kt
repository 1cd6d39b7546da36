/*
 * Picks which family page the view shows once family information is fetched, then logs a page-view
 * event. The fetch runs on the background dispatcher inside the UI scope, and the view calls come
 * after it.
 */
package com.jaldevan.balthazar.android.ui.main.family

import com.jaldevan.balthazar.android.core.model.user.MemberAccessType
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.user.IFamilyManager
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.utils.AppEventsManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FamilyPresenter(
    private val familyManager: IFamilyManager,
    private val userSessionManager: UserSessionManager,
    private val appEventsManager: AppEventsManager
) : BaseCoroutinePresenter<FamilyMvp.IView>(), FamilyMvp.IPresenter {

    override fun loadData(invitationCode: String?) {
        // When uiScope is null nothing runs, so no page is shown and no event is tracked.
        uiScope?.launch {
            val family = withContext(dispatcherBackground) {
                familyManager.getFamilyInformation(false)
            }
            val isMemberInFamily = family?.isMemberInFamily
            val userAccessType = userSessionManager.userAccessType
            // A null family counts as not being a member and falls through to the access-type
            // checks.
            if (family?.isMemberInFamily == true) {
                view?.displayFamilyMembersPage()
            } else if (MemberAccessType.PARENT == userAccessType) {
                view?.displayParentWithoutFamilyPage(invitationCode)
            } else {
                view?.displayChildWithoutFamilyPage(invitationCode)
            }
            // The event is skipped when the family or the access type is null, even though a page
            // was shown.
            if (isMemberInFamily != null && userAccessType != null) {
                val event =
                    appEventsManager.createFamilyPageViewEvent(userAccessType, isMemberInFamily)
                appEventsManager.trackAppEvent(event)
            }
        }
    }
}
