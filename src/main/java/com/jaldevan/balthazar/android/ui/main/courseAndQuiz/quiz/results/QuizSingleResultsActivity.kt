/*
 * Hosts the results fragment for one finished quiz. onCreate reads the launching intent to pick a
 * fragment factory and a toolbar title. The companion builders write the extras that onCreate
 * checks, and each one puts the category under "EXTRA_CATEGORY". Closing the screen tells
 * AdaptiveHelper the adaptive quiz page has closed, unless finishForRetry set the bypass flag
 * first. A debug menu entry opens DebugAdaptiveResultsActivity for the same category and content
 * type.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.adaptive.AdaptiveHelper
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseFragmentActivity
import com.jaldevan.balthazar.android.ui.debug.DebugModeManager
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.adaptive.debug.DebugAdaptiveResultsActivity
import com.jaldevan.balthazar.android.ui.main.training.TrainingType

class QuizSingleResultsActivity : BaseFragmentActivity() {

    /**
     * Only finishForRetry sets this, and nothing resets it, so every later finish also skips the
     * adaptive notification.
     */
    private var isFinishedForQuizRetry = false
    /**
     * Assigned in onCreate before any other use; reading it earlier throws.
     */
    private lateinit var toolbarTitle: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment_centered)

        // The safe cast yields null when the extra is missing or has another type, and every
        // builder accepts a null category.
        val parentCategory = intent?.getParcelableExtra("EXTRA_CATEGORY") as? Category

        val quizFragment: QuizSingleResultsFragment
        // The branch order sets precedence: a training type wins over an annals quiz, which wins
        // over the random flag. Each builder sets only one of these extras.
        if (intent?.getSerializableExtra(EXTRA_TRAINING_TYPE) != null) {
            val trainingType = intent?.getSerializableExtra(EXTRA_TRAINING_TYPE) as? TrainingType
            quizFragment = QuizSingleResultsFragment.newInstanceForExamOrTestingQuiz(parentCategory, trainingType)

        } else if (intent?.getParcelableExtra<Quiz>("EXTRA_ANNALS_QUIZ") != null) {
            quizFragment = QuizSingleResultsFragment.newInstanceForAnnalsQuiz(parentCategory, intent?.getParcelableExtra<Quiz>("EXTRA_ANNALS_QUIZ"))

        } else if (intent?.getBooleanExtra(EXTRA_IS_RANDOM_QUIZ, false) == true) {
            quizFragment = QuizSingleResultsFragment.newInstanceForRandomQuiz(parentCategory)

        } else {
            quizFragment = QuizSingleResultsFragment.newInstance(parentCategory, intent?.getSerializableExtra("EXTRA_CONTENT_TYPE") as? ContentType)
        }

        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, quizFragment)
                .commit()

        // With no category, for example a random quiz launched with a null discipline, the fixed
        // quiz-of-the-day title is used.
        toolbarTitle = parentCategory?.title ?: getString(R.string.challengeScreen_quizOfDay_card_title_text)
        setToolbarTitle(toolbarTitle)
    }

    /**
     * Stores the title before applying it, so the field matches what setupToolbar last received.
     */
    fun setToolbarTitle(title: String) {
        toolbarTitle = title
        setupToolbar(toolbarTitle)
    }

    /**
     * Returning false shows no menu; the debug entry appears only when debug adaptive mode is on
     * and the intent carries the category key.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (DebugModeManager.getInstance(this).isDebugAdaptiveEnabled()
                && intent?.hasExtra("EXTRA_CATEGORY") == true) {
            menuInflater.inflate(R.menu.menu_debug_adaptive, menu)
            return true
        }

        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Whether or not the debug item matched, the return value comes from the base class.
        if (item.itemId == R.id.btn_debug_adaptive) {
            startActivity(DebugAdaptiveResultsActivity.getStartingIntent(this,
                    intent?.getParcelableExtra("EXTRA_CATEGORY")!!,
                    intent?.getSerializableExtra("EXTRA_CONTENT_TYPE") as? ContentType))
        }

        return super.onOptionsItemSelected(item)
    }

    fun finishForRetry() {
        // by pass AdaptiveHelper.onAdaptiveQuizPageClosed()
        isFinishedForQuizRetry = true
        finish()
    }

    /**
     * Every finish call except the one from finishForRetry notifies AdaptiveHelper before the
     * activity closes.
     */
    override fun finish() {
        if (!isFinishedForQuizRetry) {
            AdaptiveHelper.onAdaptiveQuizPageClosed()
        }
        super.finish()
    }

    companion object {

        /**
         * Private keys, so callers must go through the builder methods below for these modes.
         */
        private const val EXTRA_TRAINING_TYPE = "EXTRA_TRAINING_TYPE"
        private const val EXTRA_IS_RANDOM_QUIZ = "EXTRA_IS_RANDOM_QUIZ"

        /**
         * Sets no mode extra, so onCreate takes the default branch with this content type.
         */
        fun getStartingIntent(context: Context, parentCategory: Category?, quizContentType: ContentType?): Intent {
            val intent = Intent(context, QuizSingleResultsActivity::class.java)
            intent.putExtra("EXTRA_CATEGORY", parentCategory)
            intent.putExtra("EXTRA_CONTENT_TYPE", quizContentType)
            return intent
        }

        fun getStartingIntentForExamOrTestingQuiz(context: Context, parentCategory: Category?, trainingType: TrainingType?): Intent {
            val intent = Intent(context, QuizSingleResultsActivity::class.java)
            intent.putExtra("EXTRA_CATEGORY", parentCategory)
            intent.putExtra(EXTRA_TRAINING_TYPE, trainingType)
            return intent
        }

        fun getStartingIntentForAnnalsQuiz(context: Context, parentCategory: Category?, annalsQuiz: Quiz?): Intent {
            val intent = Intent(context, QuizSingleResultsActivity::class.java)
            intent.putExtra("EXTRA_CATEGORY", parentCategory)
            intent.putExtra("EXTRA_ANNALS_QUIZ", annalsQuiz)
            return intent
        }

        /**
         * The random flag is set to true explicitly because onCreate tests its value, not just
         * whether it is present.
         */
        fun getStartingIntentForRandomQuiz(context: Context, disciplineCategory: Category?): Intent {
            val intent = Intent(context, QuizSingleResultsActivity::class.java)
            intent.putExtra("EXTRA_CATEGORY", disciplineCategory)
            intent.putExtra(EXTRA_IS_RANDOM_QUIZ, true)
            return intent
        }
    }
}
