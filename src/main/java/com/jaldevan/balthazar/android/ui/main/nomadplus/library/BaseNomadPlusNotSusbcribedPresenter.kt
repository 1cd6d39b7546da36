/*
 * Drives the subscribe button on screens shown to a user without a subscription. attachView sets
 * the button's first visibility, and subscription-change events from EventBus update it until
 * detachView. Subclasses supply their own view type.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library

import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.model.form.values.BooleanThreeState
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusSubcriptionStatusChangedEvent
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusSubscriptionManager
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseNomadPlusNotSusbcribedPresenter<T: BaseNomadPlusNotSubscribedMvp.IView>(open val nomadPlusManager: INomadPlusManager, open val analyticsManager: IAnalyticsManager, open val bookManager: LibraryBookManager) : BaseCoroutinePresenter<T>(), BaseNomadPlusNotSubscribedMvp.IPresenter {

    override fun attachView(view: T) {
        super.attachView(view)
        // Each attachView needs a matching detachView, since EventBus rejects registering the same
        // subscriber twice.
        EventBus.getDefault().register(this)
        
        // The button shows only when a single product is configured, the user is not subscribed
        // and the book manager does not need a free library book.
        view.toggleSubscribeButton(nomadPlusManager.isSingleProductConfigured() 
                && !nomadPlusManager.isUserSubscribed() && !bookManager.needFreeLibraryBook())
    }

    override fun detachView() {
        EventBus.getDefault().unregister(this)
        super.detachView()
    }

    override fun onSubscribeButtonClicked(page: AnalyticsPage?, vararg pageNameParams: String?) {
        // The store page opens only for the concrete NomadPlusSubscriptionManager, while the
        // tracking below runs for any manager.
        if(nomadPlusManager is NomadPlusSubscriptionManager) {
            view?.displayNomadPlusStorePage(null)
        }

        page?.let {
            // The page name is used as a format string, so a name of library_%s with the parameter
            // travel gives library_travel. A null page skips tracking.
            AnalyticsUtils.trackNomadPlusSubscriptionButton(analyticsManager, String.format(it.pageName(), *pageNameParams))
        }
    }

    @Subscribe
    fun onNomadPlusSubscriptionChanged(event: NomadPlusSubcriptionStatusChangedEvent) {
        // Any value other than TRUE, including the third state, counts as not subscribed and shows
        // the button.
        view?.toggleSubscribeButton(nomadPlusManager.isSingleProductConfigured() 
                && BooleanThreeState.TRUE != event.subscribed)
    }
}
