/*
 * Loads the family and its members off the UI thread and decides whether to show the add button
 * and the intro text. It then pushes the result to the view. The family and the user's access type
 * are cached from the last load and read by onAddMemberButtonClicked, so a click before the first
 * load finishes does nothing. An avatar change goes through a callback, and a successful update
 * reloads the whole screen.
 */
package com.jaldevan.balthazar.android.ui.main.family.details

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.user.Family
import com.jaldevan.balthazar.android.core.model.user.MemberAccessType
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.user.IFamilyManager
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.utils.AppEventsManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FamilyDetailsPresenter(val familyManager: IFamilyManager,
                             private val userSessionManager: UserSessionManager,
                             private val appEventsManager: AppEventsManager)
    : BaseCoroutinePresenter<FamilyDetailsMvp.IView>(), FamilyDetailsMvp.IPresenter {

    private var family : Family? = null
    private var memberAccessType: MemberAccessType? = null

    override fun loadData() {
        // If uiScope is null, nothing is loaded and the view is not updated.
        uiScope?.launch {
            family = withContext(dispatcherBackground){
                familyManager.getFamilyInformation(true)
            }
            // The members are fetched after the family, one call after the other, both on the
            // background dispatcher.
            val familyMembers = withContext(dispatcherBackground){
                familyManager.getFamilyMembers()
            }
            memberAccessType = userSessionManager.getUserAccessType()
            // Example: an admin with maxMemberCount 5 and 3 members sees the button. A null family
            // or a null maxMemberCount gives a limit of 0, so the button stays hidden.
            val showAddButton = (family?.isFamilyAdmin == true  && familyMembers.size < (family?.maxMemberCount ?: 0))
            // Exactly one member, presumably the user alone, shows the intro text.
            val withIntroText = familyMembers.size == 1
            view?.refreshAddMemberButton(showAddButton, withIntroText)
            // The button is refreshed even when family is null, but displayFamily is then skipped.
            family?.let { view?.displayFamily(it, familyMembers) }
        }
    }

    override fun onAddMemberButtonClicked() {
        // The click is tracked only once an access type has been loaded; the popin still depends
        // only on the family code.
        memberAccessType?.let { appEventsManager.trackAppEvent(appEventsManager.createFamilyAddClickedEvent(it)) }
        family?.code?.let { view?.displayShareFamilyCodePopin(it) }
    }

    override fun onAvatarClicked() {
        view?.displayAvatarPicker()
    }

    override fun onAvatarSelected(avatarMediaId: String?) {
        if (avatarMediaId != null) {
            // A successful update reloads everything through loadData, so the new avatar comes
            // from the server data.
            familyManager.updateFamily(avatarMediaId, object : NetworkCallback<Void> {
                override fun onSuccess(response: Void?) {
                    loadData()
                }

                override fun onError(error: Error) {
                    view?.displayUpdateFamilyAvatarError(error)
                }
            })
        }
    }

}
