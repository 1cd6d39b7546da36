/*
 * Defines the contract for the results screen. The presenter drives the view through progress,
 * list, empty and results calls, and the fragment starts loads, forwards row clicks and releases
 * the running load.
 */
package com.jaldevan.balthazar.android.ui.main.results.mixed

import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface SimpleResultsMvp {

    interface IView : Mvp.IView {

        fun displayProgressBar()
        fun hideProgressBar()

        fun hideContentList()
        fun displayContentList()

        fun displayEmptyView(contentType : ContentType)

        fun displayResults(items: ArrayList<CategoryWithIconContentProgression>, resultContentType : ContentType)

    }

    /**
     * loadData should be balanced by releaseSubscription when the view goes away.
     */
    interface IPresenter : Mvp.IPresenter<SimpleResultsMvp.IView> {

        fun loadData(contentType: ContentType)

        fun onClickItem(item : CategoryWithIconContentProgression)

        fun releaseSubscription()
    }
}
