/*
 * Defines the contract between the quiz retry dialog and its presenter. The presenter receives the
 * quiz context through `loadOptions` and replies with `displayOptions`. When the user picks a
 * mode, `onOptionClicked` reaches the presenter, which calls one of the view's `open*` methods to
 * start the matching kind of quiz.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.retry

import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizRetryMode
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizMode
import com.jaldevan.balthazar.android.ui.main.training.TrainingType

interface QuizRetryOptionsMvp {

    interface IView: Mvp.IView {
        fun displayOptions(options: List<QuizRetryMode>)
        fun openRandomQuizPage(parentCategory: Category?)
        fun openTestingOrExamQuizPage(parentCategory: Category?, type: TrainingType)
        fun openAnnalsQuizPage(parentCategory: Category?, annalsQuiz: Quiz?)
        fun openQuizPage(parentCategory: Category?, quizContentType: ContentType?)
    }

    interface IPresenter: Mvp.IPresenter<IView> {
        /**
         * Every argument may be null because the dialog reads them from optional fragment
         * arguments.
         */
        fun loadOptions(quizMode: QuizMode?, parentCategory: Category?, quizContentType: ContentType?, annalsQuiz: Quiz?)
        fun onOptionClicked(option: QuizRetryMode)
    }

}
