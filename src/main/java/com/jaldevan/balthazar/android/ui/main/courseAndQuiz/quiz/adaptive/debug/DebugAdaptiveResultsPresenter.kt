/*
 * Computes the adaptive score for a chapter category and an optional quiz type, then hands it
 * straight to the attached view. The presenter keeps no state of its own; it passes the datasource
 * and progression manager through to AdaptiveHelper unchanged, and the work runs synchronously
 * inside loadData.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.adaptive.debug

import com.jaldevan.balthazar.android.core.adaptive.AdaptiveHelper
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter

class DebugAdaptiveResultsPresenter(val contentDatasource: ILibraryBookContentDatasource,
                                    private val contentProgressionManager: IContentProgressionManager)
    : BaseCoroutinePresenter<DebugAdaptiveResultsMvp.IView>(), DebugAdaptiveResultsMvp.IPresenter {

    override fun loadData(chapterCategory: Category, quizType: ContentType?) {
        val adaptiveScore = AdaptiveHelper.getAdaptiveScore(contentDatasource, contentProgressionManager, chapterCategory, quizType)
        // If no view is attached, the safe call skips display and the computed score is dropped.
        view?.displayAdaptiveResult(adaptiveScore)
    }
}
