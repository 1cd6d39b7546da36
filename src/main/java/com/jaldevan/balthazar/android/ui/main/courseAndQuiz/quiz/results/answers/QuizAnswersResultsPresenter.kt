/*
 * Builds the data for a quiz answers screen: a list of questions and a map from question id to its
 * progression. There are two sources. The first overload reads stored quiz content and saved
 * progressions on the calling thread. The second loads questions by id on `dispatcherBackground`
 * inside `uiScope` and pairs them with the temporary progression list. In both, the list sets the
 * display order and the map only supplies each question's answer. Nothing is shown if `view` is
 * null when the result is ready.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.answers

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Question
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgression
import com.jaldevan.balthazar.android.core.model.content.quiz.CompleteQuiz
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.utils.ContentUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizAnswersResultsPresenter(private val contentProgressionManager: IContentProgressionManager,
                                  private val contentDatasource: ILibraryBookContentDatasource,
                                  private val libraryBookManager: LibraryBookManager)
    : BaseCoroutinePresenter<QuizAnswersResultsMvp.IView>(), QuizAnswersResultsMvp.IPresenter {

    override fun loadQuestionsAndAnswers(category: Category, forQuizOnly: Quiz?, forQuizType: ContentType?) {
        val quizContent = ContentUtils.loadQuizContent(contentDatasource, category, forQuizOnly, forQuizType)
        //List of questions
        val questions: MutableList<Question> = mutableListOf()
        // Only `CompleteQuiz` entries give questions, and other content returned by
        // `loadQuizContent` is skipped. Questions keep quiz order, then each quiz's own question
        // order.
        quizContent.filterIsInstance<CompleteQuiz>().forEach {
            questions.addAll(it.questionList)
        }
        //Map of QuestionProgression by question id, only used to get the answers for each question; the order comes from the question list.
        val questionIds: List<String> = questions.mapNotNull { it.id }
        val progressions: List<QuestionProgression> = contentProgressionManager.getQuestionProgressionsForQuiz(category, forQuizOnly)
        // Keeps only progressions whose content id belongs to a loaded question. A progression
        // with null content has a null id, which never matches, so it is dropped.
        val filteredProgressions = progressions.filter {
            it.content()?.id in questionIds
        }
        // `toMap` keeps the last pair for a repeated key. If two progressions both have id "q1",
        // the later one in `filteredProgressions` wins.
        val questionProgressionsMap: Map<String, QuestionProgression> = filteredProgressions.mapNotNull { p -> p.content()?.id?.let { it to p } }.toMap()

        view?.displayQuestionsWithAnswers(questions, questionProgressionsMap)
    }

    override fun loadQuestionsAndAnswers(questionIds: List<String>?) {
        uiScope?.launch {
            val questions = withContext(dispatcherBackground) {
                // Ids the datasource cannot resolve are skipped rather than kept as null. A null
                // id list gives an empty question list.
                questionIds?.mapNotNull {
                    contentDatasource.getQuestion(it)
                } ?: emptyList()
            }
            val temporaryProgressions = contentProgressionManager.getTemporaryQuestionProgressionList()
            // Non-`QuestionProgression` entries are ignored. Unlike the other overload, this map
            // is not narrowed to the loaded questions, so it may hold extra ids.
            val questionProgressionsMap = temporaryProgressions.filterIsInstance<QuestionProgression>().mapNotNull { p -> p.content()?.id?.let { it to p } }.toMap()

            view?.displayQuestionsWithAnswers(questions, questionProgressionsMap)
        }
    }

}
