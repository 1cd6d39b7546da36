/*
 * Decides what an auth-token deeplink does: an existing session goes straight to the main screen,
 * a token starts a login, and no token leads to the welcome screen. Login results arrive
 * asynchronously as a LoginCompletedEvent on the default EventBus. The presenter subscribes to
 * that bus only while a login is pending.
 */
package com.jaldevan.balthazar.android.ui.login.authToken

import android.text.TextUtils
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource
import com.jaldevan.balthazar.android.core.datasources.events.LoginCompletedEvent
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.utils.AppThemeManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class AuthTokenPresenter(private val loginDatasource: ILoginDatasource,
                         private val userSessionManager: UserSessionManager,
                         private val nomadPlusManager: INomadPlusManager): BaseCoroutinePresenter<AuthTokenFromDeeplinkMvp.IView>(),
        AuthTokenFromDeeplinkMvp.IPresenter {

    override fun processDeeplink(tokenFromDeeplink: String?) {
        if (userSessionManager.isLoggedIn()) {
            // User is already connected, we check if his subscription went well
            nomadPlusManager.silentCheckMemberPremium()
            view?.redirectToMainScreen()
        } else if (!TextUtils.isEmpty(tokenFromDeeplink)) {
            // User not connected, log him in
            doLoginWithToken(tokenFromDeeplink!!)
        } else {
            // No token to log in, go to welcome screen
            view?.redirectToWelcomeScreen()
        }
    }

    private fun doLoginWithToken(token: String) {
        view?.toggleProgress(true)
        // Registration comes before loginWithToken so the completion event cannot be posted before
        // a subscriber exists. The guard avoids EventBus's error when the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        loginDatasource.loginWithToken(token)
    }

    @Subscribe
    fun onLoginCompleted(loginEvent: LoginCompletedEvent) {
        // Unregistering first means only one event is handled per login. No thread mode is set, so
        // this method runs on whatever thread posts the event.
        EventBus.getDefault().unregister(this)
        view?.toggleProgress(false)

        if (loginEvent.isSuccessful) {
            AppThemeManager.initUserTheme()
            nomadPlusManager.onUserLoggedIn(true)
            Timber.d("onLoginCompleted: SUCCESS - %s", loginEvent.user())
            view?.redirectToMainScreen()
        } else {
            Timber.d("onLoginCompleted: FAILURE - %s", loginEvent.error())
            view?.displayTokenError(loginEvent.error())
        }
    }
}
