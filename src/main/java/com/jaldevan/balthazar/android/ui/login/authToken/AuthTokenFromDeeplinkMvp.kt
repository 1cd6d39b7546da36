/*
 * Declares the contract between the deeplink login activity and its presenter: the presenter takes
 * a token that may be null and drives the view through progress, redirect and error calls.
 */
package com.jaldevan.balthazar.android.ui.login.authToken

import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface AuthTokenFromDeeplinkMvp {

    interface IView : Mvp.IView {
        fun toggleProgress(isLoading: Boolean)
        fun redirectToMainScreen()
        fun redirectToWelcomeScreen()
        fun displayTokenError(error: Error?)
    }

    interface IPresenter: Mvp.IPresenter<IView> {
        fun processDeeplink(tokenFromDeeplink: String?)
    }
}
