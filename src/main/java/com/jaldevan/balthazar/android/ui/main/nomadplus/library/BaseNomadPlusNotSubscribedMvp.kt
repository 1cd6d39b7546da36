/*
 * Declares the contract between a presenter that handles the subscribe button and a view that
 * shows or hides that button and opens the store page.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library

import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface BaseNomadPlusNotSubscribedMvp {

    interface IPresenter {

        fun onSubscribeButtonClicked(page: AnalyticsPage?, vararg pageNameParams: String?)
    }

    interface IView : Mvp.IView {

        fun toggleSubscribeButton(show: Boolean)

        fun displayNomadPlusStorePage(productVendorIdForLibraryBook: String?)

    }
}
