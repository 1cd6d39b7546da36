/*
 * Runs the parent screen shown when there is no family. loadData fetches the maximum member count
 * on a background dispatcher, then on the UI scope stores the user's access type and passes the
 * count to the view. Each click handler tracks an analytics event tagged with that access type and
 * then calls the matching view action. Tracking is skipped while no access type is stored.
 */
package com.jaldevan.balthazar.android.ui.main.family.parent

import com.jaldevan.balthazar.android.core.model.user.MemberAccessType
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.user.IFamilyManager
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.utils.AppEventsManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ParentNoFamilyPresenter(private val familyManager: IFamilyManager,
                              private val userSessionManager: UserSessionManager,
                              private val appEventsManager: AppEventsManager) : BaseCoroutinePresenter<ParentNoFamilyMvp.IView>(), ParentNoFamilyMvp.IPresenter {

    /**
     * Holds the FAQ titles already tracked, so reopening a question sends no second event while
     * this presenter lives.
     */
    private val questionsAlreadyTracked = HashSet<String>()
    private var memberAccessType: MemberAccessType? = null

    override fun loadData() {
        // With no uiScope nothing is loaded, and the access type stays null.
        uiScope?.launch {
            val maxMembersCount = withContext(dispatcherBackground) {
                familyManager.getFamilyMaxMembersCount()
            }
            memberAccessType = userSessionManager.getUserAccessType()
            view?.displayInformation(maxMembersCount)
        }
    }

    override fun onSubscribeButtonClicked() {
        memberAccessType?.let { accessType ->
            appEventsManager.trackAppEvent(appEventsManager.createFamilySubscribeClickedEvent(accessType))
        }

        view?.openPurchasePage()
    }

    override fun onJoinFamilyButtonClicked() {
        memberAccessType?.let { accessType ->
            appEventsManager.trackAppEvent(appEventsManager.createFamilyJoinClickedEvent(accessType))
        }

        view?.displayJoinFamilyPopin()
    }

    override fun onFAQQuestionOpened(questionTitle: String) {
        if (!questionsAlreadyTracked.contains(questionTitle)) {
            memberAccessType?.let { accessType ->
                appEventsManager.trackAppEvent(appEventsManager.createFamilyFaqOpened(accessType, questionTitle))
                // A title is recorded only after its event is sent, so an open before the access
                // type is known can still be tracked later.
                questionsAlreadyTracked.add(questionTitle)
            }
        }
    }

    override fun onVideoLinkClicked() {
        view?.openParentVideoPresentation()
    }
}
