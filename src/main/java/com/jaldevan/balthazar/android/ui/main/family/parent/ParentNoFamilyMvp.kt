/*
 * Sets the contract for the parent screen shown without a family: presenter methods receive load,
 * click and FAQ events, and IView methods are the screen actions the presenter triggers in
 * response.
 */
package com.jaldevan.balthazar.android.ui.main.family.parent

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface ParentNoFamilyMvp {

    interface IView: Mvp.IView {

        fun displayInformation(maxFamilyMembersCount: Int)

        fun openPurchasePage()

        fun displayJoinFamilyPopin()

        fun openParentVideoPresentation()
    }

    interface IPresenter: Mvp.IPresenter<IView> {

        fun loadData()

        fun onSubscribeButtonClicked()

        fun onJoinFamilyButtonClicked()

        fun onFAQQuestionOpened(questionTitle: String)

        fun onVideoLinkClicked()
    }
}
