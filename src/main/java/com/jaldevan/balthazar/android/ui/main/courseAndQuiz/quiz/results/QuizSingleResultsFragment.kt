/*
 * Shows the results of a finished quiz: score and mention, optional duration, a list of answers,
 * and buttons for retry, sharing, Snapchat, library, course and next quiz. A factory method stores
 * the quiz mode, category, content type or annals quiz in the arguments. onStart reads them back
 * and picks the presenter load call for that mode. The presenter answers through the display*
 * methods. Button clicks go to presenter on* handlers, which come back through the open* methods,
 * closePage or the share and retry dialogs. The answers list and the debug adaptive panel are
 * child fragments, added once each and found again by tag.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results

import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.CategoryLibraryType
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryContentProgression
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.ui.core.SharingType
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.views.ButtonWithLeftIconView
import com.jaldevan.balthazar.android.ui.core.views.QuizScoreView
import com.jaldevan.balthazar.android.ui.core.views.SnapchatStickerScoreView
import com.jaldevan.balthazar.android.ui.core.views.results.DetailedResultView
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedButtonView
import com.jaldevan.balthazar.android.ui.debug.DebugModeManager
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.CourseActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizMode
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.adaptive.AdaptiveNextFragment
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.answers.QuizAnswersResultsFragment
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.retry.QuizRetryOptionsDialogFragment
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookInfo.LibraryBookInfoActivity
import com.jaldevan.balthazar.android.ui.main.training.TrainingType
import com.jaldevan.balthazar.android.utils.FlavorUtils
import com.jaldevan.balthazar.android.utils.FormatUtils
import com.jaldevan.balthazar.android.utils.SnapchatUtils
import com.jaldevan.balthazar.android.utils.UIUtils
import kotlin.math.abs

/**
 * MVP view for the results screen; the base class keeps the presenter built by createPresenter,
 * and every UI callback reaches it through the nullable presenter property.
 */
class QuizSingleResultsFragment: AbstractMainFragment<QuizSingleResultsMvp.IPresenter>(), QuizSingleResultsMvp.IView {

    companion object {

        /**
         * Name handed to SnapchatUtils along with the sticker view when a score sticker is sent.
         */
        private const val SNAP_STICKER_NAME = "snap_quiz_sticker"

        /**
         * Argument keys; the mode and annals keys are public, while the category and content type
         * keys are private to this fragment's factories and onStart.
         */
        const val EXTRA_QUIZ_MODE = "EXTRA_QUIZ_MODE"
        const val EXTRA_ANNALS_QUIZ = "EXTRA_ANNALS_QUIZ"
        private const val EXTRA_CATEGORY = "EXTRA_CATEGORY"
        private const val EXTRA_CONTENT_TYPE = "EXTRA_CONTENT_TYPE"

        /**
         * NORMAL mode is the only factory that stores a content type; onStart's final branch reads
         * it for loadScore, the debug adaptive fragment and the answers list.
         */
        fun newInstance(parentCategory: Category?, quizContentType: ContentType?): QuizSingleResultsFragment {
            val args = Bundle()
            args.putSerializable(EXTRA_QUIZ_MODE, QuizMode.NORMAL)
            args.putParcelable(EXTRA_CATEGORY, parentCategory)
            args.putSerializable(EXTRA_CONTENT_TYPE, quizContentType)
            val fragment = QuizSingleResultsFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Only TrainingType.EXAM maps to EXAM; any other value, null included, gives TESTING,
         * which onStart handles in its final branch with a null content type because none is
         * stored here.
         */
        fun newInstanceForExamOrTestingQuiz(parentCategory: Category?, trainingType: TrainingType?): QuizSingleResultsFragment {
            val args = Bundle()
            args.putSerializable(EXTRA_QUIZ_MODE, if (TrainingType.EXAM == trainingType) QuizMode.EXAM else QuizMode.TESTING)
            args.putParcelable(EXTRA_CATEGORY, parentCategory)
            val fragment = QuizSingleResultsFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * The annals quiz is read back in onStart's ANNALS branch and again when the answers list
         * is built.
         */
        fun newInstanceForAnnalsQuiz(parentCategory: Category?, annalsQuiz: Quiz?): QuizSingleResultsFragment {
            val args = Bundle()
            args.putSerializable(EXTRA_QUIZ_MODE, QuizMode.ANNALS)
            args.putParcelable(EXTRA_CATEGORY, parentCategory)
            args.putParcelable(EXTRA_ANNALS_QUIZ, annalsQuiz)
            val fragment = QuizSingleResultsFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * RANDOM stores only the discipline category; its answers list is built from question ids
         * held by the presenter instead of from arguments.
         */
        fun newInstanceForRandomQuiz(disciplineCategory: Category?): QuizSingleResultsFragment {
            val args = Bundle()
            args.putSerializable(EXTRA_QUIZ_MODE, QuizMode.RANDOM)
            args.putParcelable(EXTRA_CATEGORY, disciplineCategory)
            val fragment = QuizSingleResultsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Each collaborator comes from DatasourceFactory with the fragment's context; requireContext
     * throws if the fragment is not attached, so this must run after attachment.
     */
    override fun createPresenter(): QuizSingleResultsMvp.IPresenter {
        val contextNotNull = requireContext()
        val libraryBookContentDatasource = DatasourceFactory.libraryBookContentDatasource(contextNotNull)
        val contentProgressionManager = DatasourceFactory.contentProgressionManager(contextNotNull)
        val libraryBookManager = DatasourceFactory.libraryBookManager(contextNotNull)
        val nomadPlusManager = DatasourceFactory.nomadPlusManager(contextNotNull)
        val appEventsManager = DatasourceFactory.appEventsManager(contextNotNull)
        val analyticsManager = DatasourceFactory.analyticsManager(contextNotNull)
        val loginDatasource = DatasourceFactory.loginDatasource(contextNotNull)
        val sessionManager = DatasourceFactory.getUserSessionManager(contextNotNull)
        val contentDatasource = DatasourceFactory.contentDatasource(contextNotNull)
        return QuizSingleResultsPresenter(libraryBookContentDatasource,
                contentProgressionManager, libraryBookManager, nomadPlusManager, appEventsManager, analyticsManager,
                loginDatasource, sessionManager, contentDatasource)
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quiz_single_results, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the layout has no btn_retry; the click only notifies the presenter,
        // which may answer with displayRetryOptionsDialog.
        this.view?.findViewById<TextView>(R.id.btn_retry)!!.setOnClickListener(View.OnClickListener { presenter?.onRetryButtonClicked() })
        val retryButton = this.view?.findViewById<TextView>(R.id.btn_retry)!!
        // OR-ing in the underline flag keeps whatever paint flags the view already had.
        retryButton.paintFlags = retryButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // When sharing is disabled the whole share group is hidden; when enabled only the click
        // listener is set here, and displayShareResultsButton decides whether btn_share becomes
        // visible.
        if (resources.getBoolean(R.bool.isSharingEnabled)) {
            val shareButtonView = this.view?.findViewById<ButtonWithLeftIconView>(R.id.btn_share)
            shareButtonView?.setOnClickListener(View.OnClickListener { presenter?.onShareButtonClicked() })
        } else {
            val shareButtonContainer = this.view?.findViewById<ConstraintLayout>(R.id.group_share_buttons)
            shareButtonContainer?.visibility = View.GONE
        }
    }

    /**
     * Runs on every start, so the presenter reloads the score each time the screen comes back; the
     * tag lookups below stop child fragments from being added twice. The mode is passed to the
     * presenter before any load call is made.
     */
    override fun onStart() {
        super.onStart()
        val quizMode = arguments?.getSerializable(EXTRA_QUIZ_MODE) as? QuizMode
        presenter?.setQuizMode(quizMode)
        val parentCategory = arguments?.getParcelable<Category>(EXTRA_CATEGORY)
        // ANNALS, EXAM and RANDOM have their own load calls; NORMAL, TESTING and a missing or
        // unreadable mode all fall through to loadScore.
        if (quizMode == QuizMode.ANNALS) {
            val annalsQuiz = arguments?.getParcelable<Quiz>(EXTRA_ANNALS_QUIZ)
            presenter?.loadAnnalsQuizScore(parentCategory, annalsQuiz)
        } else if (quizMode == QuizMode.EXAM) {
            presenter?.loadExamScore(parentCategory)
        } else if (quizMode == QuizMode.RANDOM) {
            presenter?.loadRandomQuizScore(parentCategory)
        } else {
            val quizContentType = arguments?.getSerializable(EXTRA_CONTENT_TYPE) as? ContentType
            presenter?.loadScore(parentCategory, quizContentType)
            // Tags use the simple name of the companion object's class
            if (DebugModeManager.getInstance(requireContext()).isDebugAdaptiveEnabled()
                    && parentCategory != null
                    && childFragmentManager.findFragmentByTag(AdaptiveNextFragment.javaClass.simpleName) == null) {
                val quizContentType = arguments?.getSerializable(EXTRA_CONTENT_TYPE) as? ContentType
                val adaptiveFragment = AdaptiveNextFragment.newInstance(parentCategory, quizContentType)
                childFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container_adaptive, adaptiveFragment, AdaptiveNextFragment.javaClass.simpleName)
                        .commitAllowingStateLoss()
            }
        }
        // Same add-once guard, keyed by tag, for the answers list.
        if (childFragmentManager.findFragmentByTag(QuizAnswersResultsFragment.javaClass.simpleName) == null) {
            // Random quizzes, and flavors that cannot save progressions, list answers from the
            // presenter's question ids. If the presenter or its ids are null, no list is added,
            // and the next start tries again.
            if (QuizMode.RANDOM == quizMode || !FlavorUtils.canSaveProgressions()) {
                val randomQuestionsIds = presenter?.getRandomQuestionsIds()
                val answersFragment = randomQuestionsIds?.let { QuizAnswersResultsFragment.newInstanceRandomQuiz(it) }
                if (answersFragment != null) {
                    childFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container_answers_list, answersFragment, QuizAnswersResultsFragment.javaClass.simpleName)
                            .commitAllowingStateLoss()
                }
            } else {
                // Otherwise the list is rebuilt from the arguments; annalsQuiz is null in every
                // mode but ANNALS.
                val quizContentType = arguments?.getSerializable(EXTRA_CONTENT_TYPE) as? ContentType
                val annalsQuiz = arguments?.getParcelable<Quiz>(EXTRA_ANNALS_QUIZ)
                val answersFragment = QuizAnswersResultsFragment.newInstance(parentCategory, quizContentType, annalsQuiz)
                childFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container_answers_list, answersFragment, QuizAnswersResultsFragment.javaClass.simpleName)
                        .commitAllowingStateLoss()
            }
        }
    }

    /**
     * Sets the score at text size 37. The mention picks a pair of strings, with and without a
     * smiley, and UIUtils chooses between them. From WELL down both ids are the same, so the text
     * is identical either way. A null mention leaves txt_mention untouched. Example: VERY_WELL
     * puts the 80–100 percent label into the mention_text format string.
     */
    override fun displayScoreAndMention(score: Int, mention: Quiz.QUIZ_MENTION?) {
        view?.findViewById<QuizScoreView>(com.jaldevan.fonctionpublique.R.id.score_view)?.apply {
            setTextSize(37f)
            setScore(score)
        }

        val mentionStringRes = when(mention) {
            Quiz.QUIZ_MENTION.PERFECT -> UIUtils.getLabelWithSmiley(requireContext(), R.string.quizMention_100_percent, R.string.quizMention_100_percent_no_smiley)
            Quiz.QUIZ_MENTION.VERY_WELL -> UIUtils.getLabelWithSmiley(requireContext(), R.string.quizMention_80_100_percent, R.string.quizMention_80_100_percent_no_smiley)
            Quiz.QUIZ_MENTION.WELL -> UIUtils.getLabelWithSmiley(requireContext(), R.string.quizMention_60_80_percent, R.string.quizMention_60_80_percent)
            Quiz.QUIZ_MENTION.GOOD_ENOUGH -> UIUtils.getLabelWithSmiley(requireContext(), R.string.quizMention_50_60_percent, R.string.quizMention_50_60_percent)
            Quiz.QUIZ_MENTION.RETAKE -> UIUtils.getLabelWithSmiley(requireContext(), R.string.quizMention_25_50_percent, R.string.quizMention_25_50_percent)
            Quiz.QUIZ_MENTION.REPEAT_A_YEAR -> UIUtils.getLabelWithSmiley(requireContext(), R.string.quizMention_0_25_percent, R.string.quizMention_0_25_percent)
            else -> null
        }

        mentionStringRes?.let {
            view?.findViewById<TextView>(com.jaldevan.fonctionpublique.R.id.txt_mention)?.text = getString(R.string.courseAndQuiz_quizResult_mention_text, it)
        }
    }

    /**
     * Copies only the correct, incorrect and total counts into a
     * CategoryWithIconContentProgression and zeroes, empties, nulls or falses every other field.
     * So 7 correct, 3 incorrect out of 10 shows just those three numbers in the detailed view.
     */
    override fun displayScoreDetailed(contentProgression: CategoryContentProgression) {
        view?.findViewById<DetailedResultView>(com.jaldevan.fonctionpublique.R.id.score_view)?.apply {
            val categoryProgression = CategoryWithIconContentProgression(null,
                    contentProgression.numberOfContentCorrect, contentProgression.numberOfContentIncorrect,
                    contentProgression.numberOfContentTotal, 0, emptyList(),
                    null, false, 0, false, 0f)
            setProgression(categoryProgression, ContentType.COURSE_AND_QUIZ)
        }
    }

    /**
     * The Snapchat button is shown and wired only when SnapchatUtils reports the feature
     * available; otherwise it is removed from layout with GONE.
     */
    override fun displaySnapchatButton() {
        if (SnapchatUtils.isSnapchatFeatureAvailable(requireContext())) {
            view?.findViewById<ButtonWithLeftIconView>(R.id.btn_snapchat_kit)?.visibility = View.VISIBLE
            view?.findViewById<ButtonWithLeftIconView>(R.id.btn_snapchat_kit)?.setOnClickListener(View.OnClickListener { presenter?.onSnapchatButtonClicked() })
        } else {
            view?.findViewById<ButtonWithLeftIconView>(R.id.btn_snapchat_kit)?.visibility = View.GONE
        }
    }

    /**
     * Starts the next quiz with null as the third argument, then finishes the host, so Back from
     * the new quiz does not land on these results.
     */
    override fun openNextQuizPage(parentCategory: Category?, nextQuizType: ContentType?) {
        startActivity(QuizActivity.getSecondaryQuizStartingIntent(requireContext(), parentCategory, null, nextQuizType))
        closePage()
    }

    /**
     * The title is applied only when it is non-empty and the host is QuizSingleResultsActivity;
     * orEmpty only satisfies the non-null parameter, since emptiness is already excluded.
     */
    override fun displayQuizTitle(quizTitle: String?) {
        if (!TextUtils.isEmpty(quizTitle) && lifecycleActivity is QuizSingleResultsActivity) {
            (lifecycleActivity as? QuizSingleResultsActivity)?.setToolbarTitle(quizTitle.orEmpty())
        }
    }

    /**
     * Visibility depends on a second flag; the click listener was attached in onViewCreated, and
     * only when isSharingEnabled was true.
     */
    override fun displayShareResultsButton() {
        if (resources.getBoolean(R.bool.isQuizShareToFriendsEnabled)) {
            view?.findViewById<ButtonWithLeftIconView>(R.id.btn_share)?.visibility = View.VISIBLE
        }
    }

    /**
     * The deeplink string is read up front; the sticker view is filled first, and sending is
     * posted to its queue so it runs after the pending layout pass has measured the view with its
     * new content.
     */
    override fun displaySnapchatSticker(quizTitle: String?, score: Int) {
        val appsflyerDeeplinkUrl = getString(R.string.appsflyer_deeplink_snapchat_app_unique)
        view?.findViewById<SnapchatStickerScoreView>(R.id.snapchat_view)?.init(quizTitle.orEmpty(), score.toFloat())
        view?.findViewById<SnapchatStickerScoreView>(R.id.snapchat_view)?.post {
            SnapchatUtils.sendStickerToSnapchat(requireContext(), view?.findViewById<View>(R.id.snapchat_view)!!, SNAP_STICKER_NAME, appsflyerDeeplinkUrl)
        }
    }

    /**
     * The button is always made visible. ACTU, CULTURE and ORAL get their own titles, and any
     * other library type keeps the title from the layout. Clicks go to the presenter, which may
     * answer with openLibraryBookPage.
     */
    override fun displayMoreFromLibraryButton(libraryType: CategoryLibraryType) {
        view?.findViewById<ButtonWithLeftIconView>(R.id.btn_open_book_actu)?.visibility = View.VISIBLE
        if (CategoryLibraryType.ACTU == libraryType) {
            view?.findViewById<ButtonWithLeftIconView>(R.id.btn_open_book_actu)?.setTitle(R.string.courseAndQuiz_quizResult_libraryType_actu_button_text)
        } else if (CategoryLibraryType.CULTURE == libraryType) {
            view?.findViewById<ButtonWithLeftIconView>(R.id.btn_open_book_actu)?.setTitle(R.string.courseAndQuiz_quizResult_libraryType_culture_button_text)
        } else if (CategoryLibraryType.ORAL == libraryType) {
            view?.findViewById<ButtonWithLeftIconView>(R.id.btn_open_book_actu)?.setTitle(R.string.courseAndQuiz_quizResult_libraryType_oral_button_text)
        }
        view?.findViewById<ButtonWithLeftIconView>(R.id.btn_open_book_actu)?.setOnClickListener(View.OnClickListener { presenter?.onMoreFromLibraryButtonClicked() })
    }

    override fun openLibraryBookPage(libraryBook: LibraryBook) {
        startActivity(LibraryBookInfoActivity.getStartingIntent(requireContext(), libraryBook))
    }

    /**
     * abs makes the sign irrelevant, so -90 and 90 format to the same string; the same separator
     * string goes in both separator positions.
     */
    override fun displayExamTimeElapsed(timeElapsed: Int) {
        val separator = getString(R.string.common_timer_separator)
        view?.findViewById<TextView>(R.id.txt_duration)?.text = FormatUtils.getHoursMinutesAndSecondsDurationString(abs(timeElapsed), separator, separator)
        view?.findViewById<TextView>(R.id.txt_duration)?.visibility = View.VISIBLE
    }

    /**
     * Shows the related-course button; its click reaches the presenter, which can call
     * openCoursePage with the category.
     */
    override fun displayCourseButton() {
        view?.findViewById<ButtonWithLeftIconView>(R.id.btn_related_course)?.visibility = View.VISIBLE
        view?.findViewById<ButtonWithLeftIconView>(R.id.btn_related_course)?.setOnClickListener(View.OnClickListener { presenter?.onCourseButtonClicked() })
    }

    override fun openCoursePage(parentCategory: Category) {
        val intent = CourseActivity.getCourseStartingIntent(requireContext(), parentCategory)
        startActivity(intent)
    }

    /**
     * The dialog is hosted by the child fragment manager under the tag "dialog" and receives the
     * same mode, category and quiz data used to load this screen.
     */
    override fun displayRetryOptionsDialog(quizMode: QuizMode?, parentCategory: Category?, secondaryQuizType: ContentType?, annalsQuiz: Quiz?) {
        QuizRetryOptionsDialogFragment.newInstance(quizMode, parentCategory, secondaryQuizType, annalsQuiz)
                .show(childFragmentManager, "dialog")
    }

    /**
     * The listener captures nextQuizType as given now, so a later call replaces the listener with
     * one carrying the new type.
     */
    override fun displayNextQuizButton(nextQuizType: ContentType?) {
        view?.findViewById<ThemedButtonView>(R.id.btn_next)?.visibility = View.VISIBLE
        view?.findViewById<ThemedButtonView>(R.id.btn_next)?.setOnClickListener(View.OnClickListener { presenter?.onNextQuizButtonClicked(nextQuizType) })
    }

    /**
     * Finishes the host activity; does nothing when the fragment is detached and lifecycleActivity
     * is null.
     */
    override fun closePage() {
        lifecycleActivity?.finish()
    }

    /**
     * Shares btn_share_special with displayShareChallengeWeblinkButton, so whichever runs last
     * sets the title, the listener and the action; only the challenge variant also changes the
     * icon.
     */
    override fun displayShareWithParentsButton() {
        if (resources.getBoolean(R.bool.isQuizShareToParentEnabled)) {
            view?.findViewById<ButtonWithLeftIconView>(R.id.btn_share_special)?.setTitle(UIUtils.getLabelWithSmiley(requireContext(), R.string.courseAndQuiz_quizResult_share_parents_text, R.string.courseAndQuiz_quizResult_share_parents_text_no_smiley))
            view?.findViewById<ButtonWithLeftIconView>(R.id.btn_share_special)?.setOnClickListener(View.OnClickListener { presenter?.onShareWithParentsButtonClicked() })
            view?.findViewById<ButtonWithLeftIconView>(R.id.btn_share_special)?.visibility = View.VISIBLE
        }
    }

    /**
     * Unlike the parents variant, this has no resource flag; it always shows the button with the
     * trophy icon and the challenge link action.
     */
    override fun displayShareChallengeWeblinkButton() {
        view?.findViewById<ButtonWithLeftIconView>(R.id.btn_share_special)?.setTitle(getString(R.string.courseAndQuiz_quizResult_share_challengeWeblink_text))
        view?.findViewById<ButtonWithLeftIconView>(R.id.btn_share_special)?.setIcon(R.drawable.ic_trophy_white)
        view?.findViewById<ButtonWithLeftIconView>(R.id.btn_share_special)?.setOnClickListener(View.OnClickListener { presenter?.onShareChallengeWebLinkButtonClicked() })
        view?.findViewById<ButtonWithLeftIconView>(R.id.btn_share_special)?.visibility = View.VISIBLE
    }

    /**
     * Forwards to the host's share dialog only when the host is a BaseMvpActivity; any other host
     * ignores the request.
     */
    override fun displayWebShareDialog(sharingType: SharingType, link: String, title: String?, displayScore: String?) {
        (lifecycleActivity as? BaseMvpActivity<*>)?.displayWebShareDialog(sharingType, link, title, displayScore)
    }
}
