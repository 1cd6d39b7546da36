/*
 * Contract between the quiz answers results screen and its presenter. The presenter loads
 * questions by one of two routes, and the view renders them along with the user's saved
 * progression.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.answers

import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Question
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgression
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface QuizAnswersResultsMvp {

    interface IView : Mvp.IView {

        /**
         * progressionMap is keyed by question id. A question without an entry shows no wrong
         * answers.
         */
        fun displayQuestionsWithAnswers(questions: List<Question>, progressionMap: Map<String, QuestionProgression>)

    }

    interface IPresenter : Mvp.IPresenter<IView> {

        /**
         * Category route, taken when no id list was given. The quiz and type may be null.
         */
        fun loadQuestionsAndAnswers(category: Category, forQuizOnly: Quiz?, forQuizType: ContentType?)

        /**
         * Id route. The list may be null because it is read directly from the fragment arguments.
         */
        fun loadQuestionsAndAnswers(questionIds: List<String>?)
    }
}
