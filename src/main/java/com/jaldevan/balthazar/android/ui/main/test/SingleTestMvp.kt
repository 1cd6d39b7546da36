/*
 * Defines the contract between SingleTestFragment and its presenter. The presenter receives a
 * category through loadData plus user events, and answers with one of three state renderings,
 * navigation to the tutorial, quiz or results, the share dialog, or a progress toggle.
 */
package com.jaldevan.balthazar.android.ui.main.test

import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface SingleTestMvp {

    interface IView : Mvp.IView {
        fun displayAsNotStarted()
        fun displayAsInProgress()
        fun displayAsFinished()
        fun displayShareAppDialog()

        fun displayTutorial(category: Category)
        fun openDimensionTestQuizPage(category: Category)
        fun openResultsPage(category: Category)

        fun toggleProgress(show: Boolean)
    }

    interface IPresenter: Mvp.IPresenter<IView> {
        /**
         * SingleTestFragment calls this on every resume, with the category taken from its
         * arguments.
         */
        fun loadData(category: Category)
        fun onStartOrContinueTestClicked()
        fun onResultsButtonClicked()
        fun onResetButtonClicked()
        fun onShareAppClicked()
    }

}
