/*
 * Defines the contract between the family code dialog and its presenter. The presenter takes
 * configuration requests and join clicks, and calls back into the view to set the code length,
 * show progress, report success or errors, and drive the synchronization dialog.
 */
package com.jaldevan.balthazar.android.ui.main.family.code

import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface FamilyCodeInputMvp {

    interface IView : Mvp.IView {

        fun setCodeLength(codeLength: Int)
        fun showProgress()
        fun displayFamilyListAfterSuccess()
        fun displayError(error: Error?)
        fun toggleSynchronizationDialog(showing: Boolean)
        fun displaySynchronizationError(error: Error?)
        fun displaySynchronizationProgress(progressPercentage: Int)
    }

    interface IPresenter : Mvp.IPresenter<IView> {

        fun loadConfiguration()
        fun onJoinButtonClicked(code: String)
    }
}
