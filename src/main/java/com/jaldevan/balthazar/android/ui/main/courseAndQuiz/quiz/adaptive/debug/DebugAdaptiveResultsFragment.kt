/*
 * Shows a debug view of adaptive quiz results for one chapter category. newInstance packs the
 * category and an optional secondary quiz type into the arguments. onViewCreated reads them back
 * and asks the presenter to load data, and displayAdaptiveResult is the view's side of that
 * contract. It appends TextViews into layout groups for the quiz, the score and answers, and each
 * kind of recommended next step. Click listeners on these open a scrollable, copyable dialog
 * showing pretty-printed JSON or per-question detail.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.adaptive.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Scroller
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.view.setPadding

import com.bluelinelabs.logansquare.LoganSquare
import com.nispok.snackbar.SnackbarManager
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.adaptive.AdaptiveHelper
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiAdaptiveNextCategory
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiChapterAdaptive
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiQuizIRT
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.debug_fragment_adaptive_results.*

import org.json.JSONObject

class DebugAdaptiveResultsFragment : AbstractMainFragment<DebugAdaptiveResultsMvp.IPresenter>(), DebugAdaptiveResultsMvp.IView {
    companion object {
        const val EXTRA_SECONDARY_QUIZ_TYPE = "EXTRA_SECONDARY_QUIZ_TYPE"

        /**
         * The category is stored under the literal key "EXTRA_CATEGORY", which both onViewCreated
         * and displayAdaptiveResult read back. A null secondaryQuizType is stored as null and read
         * back as null.
         */
        fun newInstance(category: Category, secondaryQuizType: ContentType?): DebugAdaptiveResultsFragment {
            val args = Bundle()
            args.putParcelable("EXTRA_CATEGORY", category)
            args.putSerializable(EXTRA_SECONDARY_QUIZ_TYPE, secondaryQuizType)
            val fragment = DebugAdaptiveResultsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Both datasources come from DatasourceFactory using the fragment's current context, so this
     * needs the fragment to be attached.
     */
    override fun createPresenter(): DebugAdaptiveResultsMvp.IPresenter {
        val libraryContentDatasource: ILibraryBookContentDatasource = DatasourceFactory.libraryBookContentDatasource(context)
        val contentProgressionManager: IContentProgressionManager = DatasourceFactory.contentProgressionManager(context)
        return DebugAdaptiveResultsPresenter(libraryContentDatasource, contentProgressionManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.debug_fragment_adaptive_results, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nothing is loaded when the fragment has no arguments.
        arguments?.let { args ->

            val category = args.getParcelable<Category>("EXTRA_CATEGORY")
            // Checking for null before the cast keeps a missing quiz type from failing the cast to
            // the non-null ContentType.
            val quizType = if (args.getSerializable(EXTRA_SECONDARY_QUIZ_TYPE) != null) {
                args.getSerializable(EXTRA_SECONDARY_QUIZ_TYPE) as ContentType
            } else {
                null
            }
            // category!! throws when the category key is missing, and the whole call is skipped if
            // the presenter is null.
            presenter?.loadData(category!!, quizType)
        }
    }

    /**
     * Rows are appended to the existing groups, not replaced. A null result only changes
     * btn_more's text and leaves every group empty.
     */
    override fun displayAdaptiveResult(result: AdaptiveHelper.AdaptiveResult?) {
        val df = DecimalFormat("#.###")
        if (result == null) {
            btn_more.text = "Pas de données Adaptive pour ce quiz"
            return
        }

        val group_quiz = group_quiz
        addValue("Chapter", arguments?.getParcelable<Category>("EXTRA_CATEGORY")?.id ?: "", group_quiz)
        addValue("QUIZ", result.quiz?.title.toString(), group_quiz)
        addValue("ID", result.quiz?.id().toString(), group_quiz)
        addValue("ContentType", result.quiz?.contentType?.name.toString(), group_quiz)
        // The quiz group becomes clickable only when the quiz carries IRT data.
        result.quiz?.irt?.let { quizIrt ->
            group_quiz.setOnClickListener { displayScrollingDialog("Quiz IRT", getPrettyJSON(quizIrt)) }
        }

        // Score and answers are shown only for a completed quiz with at least one recorded answer;
        // otherwise group_score gets a single placeholder row.
        if (result.isCompleted && result.answers?.isNotEmpty() == true) {
            // SCORE + USER LEVEL
            val group_score = group_score
            // "#.###" keeps at most three decimals, so 12.34567 becomes "12.346" and 2.0 becomes
            // "2".
            val score = if (result.score != null) df.format(result.score) else "?"
            addValue("SCORE", score, group_score)
            // Missing level or thresholds are concatenated as the text "null" rather than being
            // skipped.
            addValue("LEVEL", (result.userLevelGroup?.name + "   [low : " + result.quiz?.irt?.thresholds?.low + " / high : " + result.quiz?.irt?.thresholds?.high + "]"), group_score)

            // ANSWERS COEFFS
            addValue("USER ANSWERS (${result.answers.size})", result.answers.toMutableList().toString(), group_score)
            val b = StringBuilder()
            // The question detail is built only when coefficients exist; otherwise the dialog
            // opens with empty text. Question ids and coefficients are matched to answers by
            // index. getOrNull tolerates a shorter coefficient list, but questionIds must have at
            // least as many entries as answers.
            if (result.irtQuestionsCoeffs?.isNotEmpty() == true) {
                for (q in result.answers.indices) {
                    val correct = result.answers[q]
                    // Questions are numbered from 1, so answers index 0 shows as Q1.
                    b.append("\n• Q${q + 1} [${result.questionIds?.get(q)}]: ${correct.toString().toUpperCase()}   ${if (correct) "\u2714\uFE0F" else "\u274C"} " +
                        "\n    coeffs: ${result.irtQuestionsCoeffs?.getOrNull(q)?.toList()}")
                    b.append("\n ----------------------- ")
                }
            }
            group_score.setOnClickListener { displayScrollingDialog("QUESTIONS", b.toString()) }
        } else {
            addValue("N/A", "Quiz not finished yet !", group_score)
        }

        // BEST NEXT STEPS
        result.bestNextStepsRecommended?.let {
            // This heading, including the level name, is also passed as the dialog title for every
            // best-step row.
            txt_best.text = "BEST NEXT STEPS (${result.userLevelGroup?.name ?: "?"})"
            addNextSteps(txt_best.text.toString(), it, "\u2764\uFE0F", group_best)
        }


        // This default listener makes the button answer "Not found" when there is no adaptive
        // data. It is replaced further down when adaptiveForQuiz is present.
        btn_more.setOnClickListener { displayScrollingDialog("Quiz /adaptivenextsteps data", "Not found") }

        result.adaptiveForQuiz?.let { adaptive ->
            addNextSteps("TO REVIEW", adaptive.nextSteps?.toReview, "\uD83E\uDDE1", group_toreview)
            addNextSteps("TO GO FURTHER", adaptive.nextSteps?.toGoFurther, "\uD83D\uDC9A", group_togofurther)
            addNextSteps("ESSENTIALS", adaptive.nextSteps?.essentials, "\uD83D\uDCCB", group_essentials)
            addNextSteps("ANNALS", adaptive.nextSteps?.annals, "\uD83D\uDCDD", group_annals)

            btn_more.setOnClickListener { displayScrollingDialog("Quiz /adaptivenextsteps data", getPrettyJSON(result.adaptiveForQuiz)) }
        }
    }

    /**
     * Adds one row per call, formatted as "  • title: value".
     */
    private fun addValue(title: String, value: String, viewGroup: ViewGroup) {
        val data = "  • $title:" + " $value"
        val tv = TextView(requireContext())
        tv.text = data
        viewGroup.addView(tv)
    }

    private fun addNextSteps(title: String, list: List<ApiAdaptiveNextCategory>?, initial: String, viewGroup: ViewGroup) {
        // The label falls back from the title to the id and then to a placeholder, followed by the
        // education level in parentheses. A null list adds nothing.
        list?.forEach { cat ->
            val next = (cat.categoryTitle ?: cat.categoryId ?: "Unknown category?") + "  " + "(${cat.levelOfEducation?.name ?: "?"})"
            val data = "$initial  $next"
            val tv = TextView(requireContext())
            tv.setPadding(resources.getDimensionPixelSize(R.dimen.spacing_small))
            tv.text = data
            tv.setOnClickListener { displayScrollingDialog(title, getPrettyJSON(cat)) }
            viewGroup.addView(tv)
        }
    }

    /**
     * Serializes with LoganSquare, then re-parses with JSONObject only to indent by four spaces.
     * The three overloads do the same thing for different entity types.
     */
    private fun getPrettyJSON(quizIRT: ApiQuizIRT): String {
        val jsonString = LoganSquare.serialize(quizIRT).toString()
        return JSONObject(jsonString).toString(4)
    }

    private fun getPrettyJSON(nextStep: ApiAdaptiveNextCategory): String {
        val jsonString = LoganSquare.serialize(nextStep).toString()
        return JSONObject(jsonString).toString(4)
    }

    private fun getPrettyJSON(adaptive: ApiChapterAdaptive): String {
        val jsonString = LoganSquare.serialize(adaptive).toString()
        return JSONObject(jsonString).toString(4)
    }

    /**
     * The positive button dismisses any snackbar through SnackbarManager. The neutral button
     * copies the text to the clipboard, using the title as the clip label.
     */
    private fun displayScrollingDialog(title: String, textToDisplay: String) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(title)
                .setMessage(textToDisplay)
                .setCancelable(true)
                .setPositiveButton(R.string.common_alert_closeButton_text) { _, _ -> SnackbarManager.dismiss() }
                .setNeutralButton("Copier") { _, _ ->
                    val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText(title, textToDisplay)
                    clipboard.setPrimaryClip(clip)
                }
        val dialog = builder.show()
        // The message view is looked up after show() because the dialog's views exist only then.
        // It is made selectable and scrollable so long JSON can be read and selected.
        val messageText = dialog.findViewById<TextView>(android.R.id.message)
        messageText?.setTextIsSelectable(true)
        messageText?.setScroller(Scroller(requireContext()))
        messageText?.isVerticalScrollBarEnabled = true
        messageText?.movementMethod = ScrollingMovementMethod()
    }

}
