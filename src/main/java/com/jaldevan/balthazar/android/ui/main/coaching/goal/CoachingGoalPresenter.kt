/*
 * Presenter that fills the coaching objective picker and saves the chosen objective. loadData
 * prefers the objective list cached in the user session and falls back to a network request, whose
 * result is stored and shown. saveSelection turns the chosen index into an objective id, sends it
 * as a member field update and waits on the EventBus. The waiting ends when an
 * EditUserCompletedEvent arrives. The presenter then unregisters and either closes the sheet or
 * shows the error, so each save must be followed by that event for progress to stop.
 */
package com.jaldevan.balthazar.android.ui.main.coaching.goal

import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.events.EditUserCompletedEvent
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.stats.CoachingObjective
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class CoachingGoalPresenter(
    private val statsManager: IStatsManager,
    private val analyticsManager: IAnalyticsManager,
    private val loginDatasource: ILoginDatasource,
    private val userSessionManager: UserSessionManager,
    private val networkManager: NetworkManager,
    private val contentManager: IStaticContentManager )
: BasePresenter<CoachingGoalMvp.IView>(), CoachingGoalMvp.IPresenter {

    /**
     * Holds the options last handed to the view, so a selected index can be mapped back to an
     * objective.
     */
    private var coachingObjectivesList: List<CoachingObjective>? = null

    override fun saveSelection(selected: Int) {
        // A negative index covers -1, the value when no radio button is checked; a null list means
        // no options are loaded yet; either way nothing is saved and no progress is shown.
        if (selected < 0 || coachingObjectivesList == null) {
            return
        }
        val fields = hashMapOf<String, Any?>("objective" to coachingObjectivesList!![selected].id)
        view.showProgress()
        // The guard stops a second save from registering this presenter twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        loginDatasource.updateMemberFields(fields)
        AnalyticsUtils.trackCoachingObjective(analyticsManager, coachingObjectivesList!![selected].label, false)
    }

    /**
     * Handles the completion of the member update started in saveSelection and unregisters at
     * once, so later update events are ignored until the next save.
     */
    @Suppress("UNUSED")
    @Subscribe
    fun onUpdateMemberFields(event: EditUserCompletedEvent) {
        view.hideProgress()
        EventBus.getDefault().unregister(this)
        if (event.isSuccessful) {
            view.closeSheet()
        } else {
            view.displayError(event.error())
        }
    }

    override fun loadData() {
        val availableCoachingObjectives = userSessionManager.availableCoachingObjectives
        // A non-empty list from the session is used directly; a null or empty one triggers a
        // fetch.
        if (availableCoachingObjectives != null && availableCoachingObjectives.isNotEmpty()) {
            view.setCoachingObjectivesOptions(availableCoachingObjectives, userSessionManager.userCoachingObjective)
        } else {
            networkManager.getCoachingObjectiveList(object : NetworkCallback<List<CoachingObjective>> {

                override fun onSuccess(response: List<CoachingObjective>?) {
                    response?.let{
                        contentManager.storeCoachingObjectiveList(it)
                        view?.setCoachingObjectivesOptions(it, userSessionManager.userCoachingObjective)
                        // The list used for saving is read back from the session manager, not
                        // taken from the response.
                        coachingObjectivesList = userSessionManager.availableCoachingObjectives
                    }
                }

                override fun onError(error: Error?) {
                    Timber.e("Could not retrieve /objectives list")
                }

            })
        }
        // This runs as soon as the request is started, so in the fetch branch the list stays null
        // or empty until onSuccess assigns it.
        coachingObjectivesList = availableCoachingObjectives
    }

}
