/*
 * Shows a non-cancelable dialog that lets the user pick how to restart a quiz from its results.
 * `newInstance` stores the quiz mode, category, content type and annals quiz as arguments.
 * `onStart` passes them to the presenter's `loadOptions`, and the presenter answers through
 * `displayOptions`. A tapped row goes back through `onOptionClicked`, and the presenter then calls
 * one of the `open*` methods. Each of those starts `QuizActivity` and calls `closeDialog`.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.retry

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizRetryMode
import com.jaldevan.balthazar.android.ui.core.mvp.MvpDialogFragment
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizMode
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.QuizSingleResultsActivity
import com.jaldevan.balthazar.android.ui.main.training.TrainingType

class QuizRetryOptionsDialogFragment : MvpDialogFragment<QuizRetryOptionsMvp.IPresenter>(), QuizRetryOptionsMvp.IView {

    /**
     * Holds the choice rows. It is set in `onCreateDialog`, so while it is still null
     * `displayOptions` neither clears nor adds rows.
     */
    private var groupChoices: ViewGroup? = null

    override fun createPresenter(): QuizRetryOptionsMvp.IPresenter {
        // `requireContext` throws if the fragment is not attached. The presenter gets its
        // datasources from this context.
        return QuizRetryOptionsPresenter(DatasourceFactory.libraryBookContentDatasource(requireContext()),
                DatasourceFactory.contentProgressionManager(requireContext()))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = requireActivity().layoutInflater
        // Inflated without a parent because `setView` attaches it to the AlertDialog.
        val dialogView: ViewGroup = inflater.inflate(R.layout.dialog_options, null) as ViewGroup

        dialogView.findViewById<TextView>(R.id.txt_title).setText(R.string.common_alert_resetButton_text)
        dialogView.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }

        groupChoices = dialogView.findViewById(R.id.group_choices)

        // With cancel disabled, back presses and outside taps do nothing. Only the cancel button
        // or a chosen option closes the dialog.
        builder.setCancelable(false)
        builder.setView(dialogView)
        return builder.create()
    }

    /**
     * Running in `onStart` means options reload each time the dialog becomes visible again.
     */
    override fun onStart() {
        super.onStart()
        // The safe casts give null when an argument is missing or has another type. Nullable
        // values reach the presenter as they are.
        presenter?.loadOptions(arguments?.getSerializable(EXTRA_QUIZ_MODE) as? QuizMode?,
                arguments?.getParcelable(EXTRA_CATEGORY),
                arguments?.getSerializable(EXTRA_CONTENT_TYPE) as? ContentType?,
                arguments?.getParcelable(EXTRA_QUIZ))
    }

    override fun displayOptions(options: List<QuizRetryMode>) {
        // Clearing first stops rows from stacking up when `onStart` triggers another load.
        groupChoices?.removeAllViews()
        options.forEach { option ->
            val choiceView = LayoutInflater.from(requireContext()).inflate(R.layout.item_single_choice, groupChoices, false)
            (choiceView as? TextView)?.setText(when (option) {
                // This `when` has no else branch and is used as a value, so it must cover every
                // `QuizRetryMode` value. A new value needs a string here before it compiles.
                QuizRetryMode.SHUFFLED -> R.string.courseAndQuiz_quizResult_restart_popup_option_random_text
                QuizRetryMode.NORMAL -> R.string.courseAndQuiz_quizResult_restart_popup_option_inorder_text
                QuizRetryMode.INCORRECT_ANSWERS_ONLY -> R.string.courseAndQuiz_quizResult_restart_popup_option_incorrectonly_text
            })
            // Each row captures its own `option`, so a tap reports the matching mode.
            choiceView.setOnClickListener {
                presenter?.onOptionClicked(option)
            }
            groupChoices?.addView(choiceView)
        }
    }

    override fun openRandomQuizPage(parentCategory: Category?) {
        // With a category this starts the personal quiz. Without one it starts the quiz of the day
        // with no category.
        if (parentCategory != null) {
            startActivity(QuizActivity.getQuizPersoStartingIntent(requireContext(), parentCategory))
        }
        else {
            startActivity(QuizActivity.getQuizOfDayStartingIntent(requireContext(), null))
        }
        closeDialog()
    }

    override fun openTestingOrExamQuizPage(parentCategory: Category?, type: TrainingType) {
        startActivity(QuizActivity.getQuizStartingIntent(requireContext(), parentCategory, type))
        closeDialog()
    }

    override fun openAnnalsQuizPage(parentCategory: Category?, annalsQuiz: Quiz?) {
        QuizActivity.startAnnalQuiz(requireContext(), parentCategory, annalsQuiz)
        closeDialog()
    }

    override fun openQuizPage(parentCategory: Category?, quizContentType: ContentType?) {
        startActivity(QuizActivity.getSecondaryQuizStartingIntent(requireContext(), parentCategory, null, quizContentType))
        closeDialog()
    }

    /**
     * Allowing state loss lets the dismiss run even after the host has saved its state. Finishing
     * a `QuizSingleResultsActivity` host keeps the old results screen from staying behind the
     * newly started quiz. Other hosts are left open.
     */
    private fun closeDialog() {
        dismissAllowingStateLoss()
        (lifecycleActivity as? QuizSingleResultsActivity)?.finishForRetry()
    }

    companion object {
        private const val EXTRA_QUIZ_MODE = "EXTRA_QUIZ_MODE"
        private const val EXTRA_CATEGORY = "EXTRA_CATEGORY"
        private const val EXTRA_CONTENT_TYPE = "EXTRA_CONTENT_TYPE"
        private const val EXTRA_QUIZ = "EXTRA_QUIZ"

        /**
         * Every parameter is nullable. A null value is stored as it is and is read back as null in
         * `onStart`.
         */
        fun newInstance(quizMode: QuizMode?, parentCategory: Category?, quizContentType: ContentType?, annalsQuiz: Quiz?): QuizRetryOptionsDialogFragment {
            val args = Bundle().apply {
                putSerializable(EXTRA_QUIZ_MODE, quizMode)
                putParcelable(EXTRA_CATEGORY, parentCategory)
                putSerializable(EXTRA_CONTENT_TYPE, quizContentType)
                putParcelable(EXTRA_QUIZ, annalsQuiz)
            }
            return QuizRetryOptionsDialogFragment().apply {
                arguments = args
            }
        }
    }

}
