/*
 * Contract for the family screen: the presenter loads data, with an optional invitation code, and
 * tells the view which of three pages to show.
 */
package com.jaldevan.balthazar.android.ui.main.family

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface FamilyMvp {

    interface IView : Mvp.IView {
        fun displayFamilyMembersPage()
        fun displayParentWithoutFamilyPage(invitationCode: String?)
        fun displayChildWithoutFamilyPage(invitationCode: String?)
    }

    interface IPresenter : Mvp.IPresenter<IView> {
        fun loadData(invitationCode: String?)
    }
}
