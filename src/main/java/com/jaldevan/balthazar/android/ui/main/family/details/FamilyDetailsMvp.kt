/*
 * Defines the contract for the family-details screen. The view reports user actions through
 * IPresenter callbacks, and the presenter drives the screen through the IView display methods.
 */
package com.jaldevan.balthazar.android.ui.main.family.details

import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.user.Family
import com.jaldevan.balthazar.android.core.model.user.FamilyMember
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface FamilyDetailsMvp {

    interface IPresenter : Mvp.IPresenter<IView> {
        // callback
        fun loadData()
        fun onAddMemberButtonClicked()
        fun onAvatarClicked()
        /**
         * The id may be null; the presenter ignores a null id.
         */
        fun onAvatarSelected(avatarMediaId: String?)
    }

    interface IView : Mvp.IView {
        // action
        fun refreshAddMemberButton(showAddButton: Boolean, withIntroText: Boolean)
        fun displayFamily(family: Family, familyMembers: List<FamilyMember>)
        /**
         * Receives the family's code, taken from the loaded family.
         */
        fun displayShareFamilyCodePopin(familyCode: String)
        fun displayAvatarPicker()
        fun displayUpdateFamilyAvatarError(error: Error)
    }

}
