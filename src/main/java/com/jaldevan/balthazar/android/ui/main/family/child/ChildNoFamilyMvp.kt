/*
 * Contract between the child no-family screen and its presenter for the invite-parents action.
 */
package com.jaldevan.balthazar.android.ui.main.family.child

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface ChildNoFamilyMvp {

    interface IView : Mvp.IView {
        fun openInvitePatentsPage(): Unit
    }

    interface IPresenter : Mvp.IPresenter<IView> {
        fun onInviteParentsButtonClicked(): Unit
    }
}
