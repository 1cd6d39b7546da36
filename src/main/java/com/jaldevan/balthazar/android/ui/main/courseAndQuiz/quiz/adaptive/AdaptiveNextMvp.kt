/*
 * Declares the contract between the adaptive next-steps screen and its presenter. The presenter
 * side takes a chapter category and optional quiz type to load, plus callbacks for page closing
 * and for taps on next-step categories, chapter children and secondary quiz recommendations. The
 * view side shows the adaptive result and the other quiz recommendations, opens quiz,
 * essential-or-annal, post or chapter pages for a category, and reports an unavailable category.
 * It also drives a synchronization dialog through show/hide and percentage progress calls, and
 * reports a failed library book download.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.adaptive

import com.jaldevan.balthazar.android.core.adaptive.AdaptiveHelper
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiAdaptiveNextCategory
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiChapterAdaptive
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentChildType
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.adaptive.AdaptiveUserLevelGroup
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import kotlin.Pair

interface AdaptiveNextMvp {
    interface IView: Mvp.IView {
        /**
         * The adaptive result may be null; each entry of quizzesPath pairs a string with the user
         * level group it belongs to.
         */
        fun displayAdaptiveResult(adaptiveResult: AdaptiveHelper.AdaptiveResult?, canDisplayBestPlanNextSteps : Boolean, quizzesPath: List<Pair<String, AdaptiveUserLevelGroup>>)
        fun displayOtherQuizzesRecommandations(otherQuizRecommanded : List<Pair<ContentType, String>>)
        fun openQuizPage(category: Category, type: ContentType?)
        fun openEssentialOrAnnalPage(category: Category)
        fun openPostPage(category: Category, post: Post)
        fun openChapterPage(category: Category)
        fun onCategoryNotAvailable()
        fun toggleSynchronizationDialog(show : Boolean)
        fun setSynchronizationDialogProgress(progressPercentage : Int)
        fun onDownloadLibraryBookFailed()
    }
    interface IPresenter: Mvp.IPresenter<IView> {
        fun loadData(chapterCategory : Category, quizType: ContentType?)
        fun onPageClosed()
        /**
         * The category may be null; the list position and the total recommendation count travel
         * with the tap alongside the kind of next step.
         */
        fun onNextCategoryClicked(category: ApiAdaptiveNextCategory?, positionInList: Int, recommendationsCount : Int, type: ApiChapterAdaptive.AdaptiveNextStepType)
        /**
         * The post type may be null when the tapped chapter child has none.
         */
        fun onChapterChildContentClicked(category: ApiAdaptiveNextCategory, childType : ApiAdaptiveNextCategory.ApiAdaptiveChapterChild, postType : ContentChildType?, positionInList: Int, recommendationsCount: Int)
        fun onSecondaryQuizRecommandationClicked(quizType: ContentType)
    }
}
