/*
 * Defines the contract for the debug adaptive results screen. The presenter loads data for a
 * chapter category and an optional quiz type, and the view renders the resulting adaptive result,
 * which may be null.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.adaptive.debug

import com.jaldevan.balthazar.android.core.adaptive.AdaptiveHelper
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface DebugAdaptiveResultsMvp {
    interface IView : Mvp.IView {
        fun displayAdaptiveResult(result: AdaptiveHelper.AdaptiveResult?)
    }

    interface IPresenter : Mvp.IPresenter<IView> {
        fun loadData(chapterCategory: Category, quizType: ContentType?)
    }
}
