/*
 * Shows a finished quiz's questions in a web view, each with its right answers and any wrong
 * choices the user picked. The fragment arguments pick one of two loads in onStart: a list of
 * question ids, or a category with an optional quiz and content type. The presenter is built from
 * data sources and gets the load request. displayQuestionsWithAnswers then turns each question and
 * its saved progression into a template item and renders the template. The web view client reports
 * back here, which hides the loader when the page finishes and opens tapped images in a photo
 * viewer.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.answers

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Question
import com.jaldevan.balthazar.android.core.model.content.QuestionChoice
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgression
import com.jaldevan.balthazar.android.ui.core.BaseMvpFragment
import com.jaldevan.balthazar.android.ui.core.views.LoaderView
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewClient
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate
import com.jaldevan.balthazar.android.ui.photo.PhotoViewerActivity

class QuizAnswersResultsFragment : BaseMvpFragment<QuizAnswersResultsMvp.IPresenter>(), QuizAnswersResultsMvp.IView, BalthazarWebViewClient.WebViewClientListener {

    companion object {

        /**
         * Any argument may be null, but onStart loads nothing when the category is missing.
         */
        fun newInstance(parentCategory: Category?, quizType: ContentType?, forQuizOnly: Quiz?): QuizAnswersResultsFragment {
            val fragment = QuizAnswersResultsFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("EXTRA_CATEGORY", parentCategory)
                putParcelable("EXTRA_ANNALS_QUIZ", forQuizOnly)
                putSerializable("EXTRA_CONTENT_TYPE", quizType)
            }
            return fragment
        }

        /**
         * The ids are copied into an ArrayList because putStringArrayList takes that type. Having
         * this key present is what sends onStart down the id path.
         */
        fun newInstanceRandomQuiz(questionIds: List<String>): QuizAnswersResultsFragment {
            val fragment = QuizAnswersResultsFragment()
            fragment.arguments = Bundle().apply {
                val ids = mutableListOf<String>()
                ids.addAll(questionIds)
                putStringArrayList(EXTRA_IDS, ArrayList(ids))
            }
            return fragment
        }

        /**
         * Only this key is a constant; the other keys are literal strings that must match between
         * newInstance and onStart.
         */
        private const val EXTRA_IDS = "EXTRA_IDS"
    }

    override fun createPresenter(): QuizAnswersResultsMvp.IPresenter {
        return QuizAnswersResultsPresenter(
                DatasourceFactory.contentProgressionManager(requireContext()),
                DatasourceFactory.libraryBookContentDatasource(requireContext()),
                DatasourceFactory.libraryBookManager(requireContext()))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_quiz_answers_results, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sends page-finished and image-url events from the web view to this fragment's listener
        // methods.
        requireView().findViewById<BalthazarWebView>(R.id.webview_content).webViewClient = BalthazarWebViewClient(this)
    }

    /**
     * The load runs on every start, so coming back to this screen reloads and renders the page
     * again.
     */
    override fun onStart() {
        super.onStart()
        // The id list wins over any category arguments. This path does not show the progress bar.
        if (arguments?.containsKey(EXTRA_IDS) == true) {
            presenter?.loadQuestionsAndAnswers(arguments?.getStringArrayList(EXTRA_IDS))

        } else {
            // With no category, the method returns early: nothing loads and the progress bar is
            // not made visible.
            val category = arguments?.getParcelable<Category>("EXTRA_CATEGORY") ?: return
            requireView().findViewById<LoaderView>(R.id.progress_bar).visibility = View.VISIBLE
            // The content type is read with a safe cast, so a missing value or a value of another
            // type becomes null.
            presenter?.loadQuestionsAndAnswers(category,
                    arguments!!.getParcelable("EXTRA_ANNALS_QUIZ"),
                    arguments!!.getSerializable("EXTRA_CONTENT_TYPE") as? ContentType)
        }
    }

    /**
     * Example: choices A (right), B, C (right), with saved indexes 1 and 2. This gives goodAnswer
     * "A, C" and badAnswer "B", since index 2 is right and is skipped.
     */
    override fun displayQuestionsWithAnswers(questions: List<Question>, progressionMap: Map<String, QuestionProgression>) {
        val questionsWithAnswersListItem = questions.map { question ->
            val results = getRightChoices(question)
            // rightAnswers is never null; it is an empty string when no choice is right.
            val rightAnswers = TextUtils.join(", ", results).toString().trim()
            val incorrectChoices = getIncorrectChoices(question, progressionMap)
            // When the user picked no wrong choice, badAnswer stays null rather than an empty
            // string.
            val wrongChoices = if (incorrectChoices.isNotEmpty()) TextUtils.join(", ", incorrectChoices).toString().trim() else null
            QuestionWithAnswerMustacheItem(question.content, question.explanation, rightAnswers, wrongChoices)
        }
        val questionsAnswersMustacheItem = QuestionsAnswersMustacheItem(questions = questionsWithAnswersListItem)
        requireView().findViewById<BalthazarWebView>(R.id.webview_content).loadMustacheTemplate(BalthazarWebViewTemplate.QUIZ_QUESTIONS_AND_ANSWERS, questionsAnswersMustacheItem)
    }


    /**
     * Keeps choice order. A null content becomes an empty string, so it still takes a slot in the
     * joined text.
     */
    private fun getRightChoices(question: Question): MutableList<String> {
        val result: MutableList<String> = mutableListOf()
        val answers = question.choices.filter { it.isRight() }
        result.addAll(answers.map { it.content ?: "" })
        return result
    }

    // Choices the user selected (by index in the saved progression) that are not right
    private fun getIncorrectChoices(question: Question, progressionMap: Map<String, QuestionProgression>): MutableList<String> {
        val result = mutableListOf<String>()
        val questionProgression = progressionMap[question.id]
        val answers = question.choices
        // Null indexes are dropped. A question with no progression entry gives no indexes and so
        // an empty result. The indexes must be positions in question.choices as it is now.
        val indexes = questionProgression?.questionsAnsweredIndexes()?.filterNotNull() ?: emptyList()
        if (indexes.isNotEmpty()) {
            indexes.let {
                // Only real positions are visited, so a saved index past the end of choices is
                // ignored.
                for (i in answers.indices) {
                    val questionChoice: QuestionChoice? = answers[i]
                    // A selected choice that is right is skipped, so only wrong picks are listed.
                    val isIncorrect: Boolean = questionChoice != null && !questionChoice.isRight() && indexes.contains(i)
                    if (isIncorrect) {
                        result.add(answers[i].content ?: "")
                    }
                }
            }
        }
        return result
    }

    override fun onPageFinishedLoading() {
        // The safe calls let a late callback do nothing once the view is gone.
        view?.findViewById<LoaderView>(R.id.progress_bar)?.visibility = View.GONE
    }

    override fun openImageUrl(url: String?) {
        PhotoViewerActivity.start(lifecycleActivity as Context, url)
    }
}
