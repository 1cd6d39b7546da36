/*
 * Loads the family information on a background dispatcher and passes its code to the view. The
 * loaded Family is kept so that a later share click can reuse its code, invitation deeplink and
 * member limit without fetching them again.
 */
package com.jaldevan.balthazar.android.ui.main.family.code.share

import com.jaldevan.balthazar.android.core.model.user.Family
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.user.IFamilyManager
import com.jaldevan.balthazar.android.ui.core.SharingType
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.utils.AppEventsManager

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FamilyShareCodePresenter(
    private val familyManager: IFamilyManager,
    private val userSessionManager: UserSessionManager,
    private val appEventsManager: AppEventsManager
) : BaseCoroutinePresenter<FamilyShareCodeMvp.IView>(), FamilyShareCodeMvp.IPresenter {

    /**
     * Null until loadCode completes; a share click before then opens no dialog.
     */
    private var familyInfo: Family? = null

    /**
     * Load the family code and display it to user
     */
    override fun loadCode() {
        // uiScope is nullable, and when it is null nothing is loaded.
        uiScope?.launch {
            familyInfo = withContext(dispatcherBackground) {
                familyManager.getFamilyInformation(false)
            }
            // If there is no family or no code, the view is never updated and the share button
            // stays disabled.
            familyInfo?.code?.let {
                view?.displayCode(it)
            }
        }
    }

    /**
     * Perform flow when user clicks on 'share' link button
     */
    override fun onShareButtonClicked() {
        // A missing deeplink becomes an empty string. The app event below is tracked even when no
        // dialog is shown.
        familyInfo?.let { family ->
            family.code?.let { code ->
                view?.displayShareDialog(
                    SharingType.FAMILY_INVITE, family.invitationDeeplink ?: "", code, family.maxMemberCount
                )
            }
        }

        // App event
        userSessionManager.userAccessType?.let { userAccessType ->
            appEventsManager.trackAppEvent(
                appEventsManager.createFamilyShareCodeClickedEvent(userAccessType)
            )
        }
    }
}
