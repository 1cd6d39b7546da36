/*
 * Sets the contract for the update screen. The presenter receives migrateData and
 * onRetryButtonClicked, and it reports back only through the view's progress, redirect and error
 * callbacks.
 */
package com.jaldevan.balthazar.android.ui

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface AppUpdateMvp {

    // ---------------------------------------------------------------------------------------------
    // View
    // ---------------------------------------------------------------------------------------------

    interface IView : Mvp.IView {
        fun toggleProgress(isLoading: Boolean)
        fun redirectToNextActivityAndFinish()
        /**
         * An implementation calls this instead of the redirect when the migration returns false.
         */
        fun displayMigrationError()
    }

    // ---------------------------------------------------------------------------------------------
    // Presenter
    // ---------------------------------------------------------------------------------------------

    interface IPresenter : Mvp.IPresenter<IView> {
        fun migrateData()
        fun onRetryButtonClicked()
    }
}
