package com.jaldevan.balthazar.android.ui.main.family.code.share

import com.jaldevan.balthazar.android.ui.core.SharingType
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface FamilyShareCodeMvp {

    interface IView : Mvp.IView {
        /**
         * Called only with a non-null code once loading finishes.
         */
        fun displayCode(code: String)

        /**
         * Display dialog to share given [fullDeeplink] and [familyCode]
         */
        fun displayShareDialog(
            sharingType: SharingType,
            fullDeeplink: String,
            familyCode: String,
            familyMaxMembersCount: Int
        ): Any
    }

    interface IPresenter : Mvp.IPresenter<IView> {

        /**
         * Load the family code and display it to user
         */
        fun loadCode()

        /**
         * Perform flow when user clicks on 'share' link button
         */
        fun onShareButtonClicked()
    }
}
