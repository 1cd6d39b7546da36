/*
 * Declares the contract between the single-quiz results screen and its presenter. The presenter
 * takes a quiz mode and loads a score through the load method for the quiz kind; these match the
 * four cases the results activity distinguishes. It then answers button clicks. The view shows the
 * score, title, exam time, mention and the optional action buttons, and opens follow-up pages, the
 * retry dialog or the web share dialog on request.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results

import com.jaldevan.balthazar.android.core.model.CategoryLibraryType
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryContentProgression
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.ui.core.SharingType
import com.jaldevan.balthazar.android.ui.core.mvp.ISharingView
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizMode

interface QuizSingleResultsMvp {

    interface IView : Mvp.IView, ISharingView {
        fun displayScoreDetailed(contentProgression: CategoryContentProgression)
        fun displayQuizTitle(quizTitle: String?)
        fun displayExamTimeElapsed(timeElapsed: Int)
        /**
         * The mention is nullable, so a score can be shown without one.
         */
        fun displayScoreAndMention(score: Int, mention: Quiz.QUIZ_MENTION?)
        fun openLibraryBookPage(libraryBook: LibraryBook)
        fun openNextQuizPage(parentCategory: Category?, nextQuizType: ContentType?)
        fun displayNextQuizButton(nextQuizType: ContentType?)
        fun displayMoreFromLibraryButton(libraryType: CategoryLibraryType)
        fun displaySnapchatButton()
        fun displaySnapchatSticker(quizTitle: String?, score: Int)
        fun openCoursePage(parentCategory: Category)
        fun displayCourseButton()
        fun displayShareResultsButton()
        fun displayShareWithParentsButton()
        fun displayShareChallengeWeblinkButton()
        /**
         * Receives every retry input at once (mode, category, secondary type, annals quiz), and
         * any of them may be null, so the dialog can rebuild whichever quiz kind was played.
         */
        fun displayRetryOptionsDialog(quizMode: QuizMode?, parentCategory: Category?, secondaryQuizType: ContentType?, annalsQuiz: Quiz?)
        fun closePage()
        fun displayWebShareDialog(sharingType: SharingType, link: String, title: String?, displayScore: String?)
    }

    interface IPresenter : Mvp.IPresenter<QuizSingleResultsMvp.IView> {
        /**
         * Takes the mode separately from the load calls, so it is available to the retry and
         * navigation handlers.
         */
        fun setQuizMode(quizMode: QuizMode?)
        fun loadScore(parentCategory: Category?, quizType: ContentType?)
        fun loadExamScore(parentCategory: Category?)
        fun loadAnnalsQuizScore(parentCategory: Category?, annalsQuiz: Quiz?)
        /**
         * Synchronous accessor, unlike the load methods, which report back through the view.
         */
        fun getRandomQuestionsIds(): List<String>
        /**
         * The random-quiz case receives a discipline category rather than a chapter, matching
         * getStartingIntentForRandomQuiz.
         */
        fun loadRandomQuizScore(disciplineCategory: Category?)
        fun onNextQuizButtonClicked(nextQuizType: ContentType?)
        fun onSnapchatButtonClicked()
        fun onCourseButtonClicked()
        fun onMoreFromLibraryButtonClicked()
        fun onRetryButtonClicked()
        fun onShareButtonClicked()
        fun onShareWithParentsButtonClicked()
        fun onShareChallengeWebLinkButtonClicked()
    }
}
