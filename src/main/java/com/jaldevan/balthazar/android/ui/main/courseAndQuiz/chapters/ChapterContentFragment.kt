/*
 * Shows one chapter's content: a list of posts, a list of quizzes and two rows of thumbnails
 * (essentials and annals), all filled by a presenter built here from DatasourceFactory managers.
 * The chapter Category arrives as a parcelable argument and is passed to the presenter on every
 * resume, so the presenter pushes data again each time the screen comes back. The presenter
 * answers through the IView methods, either filling the lists or starting activities for posts,
 * quizzes, results and annals. Both adapters receive the presenter, and thumbnail clicks go back
 * to it as well. The locked-quiz dialog saves a quiz step in a field that the positive-button
 * callback later hands back to the presenter.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.ContentLockedManager
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentChildType
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragmentListener
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.annals.annalsContent.AnnalOrEssentialActivity
import com.jaldevan.balthazar.android.ui.main.annals.locked.AnnalOrEssentialLockedActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.CourseActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizMode
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.QuizSingleResultsActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.retry.QuizRetryOptionsDialogFragment
import com.jaldevan.balthazar.android.ui.main.training.TrainingType
import com.jaldevan.balthazar.android.utils.FlavorUtils
import kotlinx.android.synthetic.main.fragment_chapter_content.view.*
import kotlinx.android.synthetic.main.item_essential_annal_thumbnail.view.*
import timber.log.Timber

class ChapterContentFragment : AbstractMainFragment<ChapterContentMvp.IPresenter>(), ChapterContentMvp.IView, SimpleDialogFragmentListener {

    companion object {

        private const val EXTRA_CATEGORY = "EXTRA_CATEGORY"

        /**
         * The category may be null; onResume then never calls loadChapter, so the lists stay
         * empty.
         */
        fun newInstance(chapterCategory: Category?): ChapterContentFragment {

            val bundle = Bundle()
            bundle.putParcelable(EXTRA_CATEGORY, chapterCategory)

            val fragment = ChapterContentFragment()
            fragment.arguments = bundle

            return fragment
        }

    }

    /**
     * Both adapters stay null until onViewCreated, which is why later calls use safe calls on
     * them.
     */
    private var adapterPosts: ChapterContentAdapter? = null
    private var adapterQuizzes: ChapterContentAdapter? = null
    /**
     * Set by displayQuizLockedDialog and read by onPositiveButtonClicked; it stays 0 until a
     * locked dialog has been shown.
     */
    private var quizStepReachedBeforeLocked: Int = 0

    /**
     * Every dependency is built with requireContext, so this only works while the fragment is
     * attached. The arguments must stay in the order the ChapterContentPresenter constructor
     * expects.
     */
    override fun createPresenter(): ChapterContentMvp.IPresenter {

        val analyticsManager = DatasourceFactory.analyticsManager(requireContext())
        val contentDatasource = DatasourceFactory.libraryBookContentDatasource(requireContext())
        val contentProgressionManager = DatasourceFactory.contentProgressionManager(requireContext())
        val memberSyncedDataSource = DatasourceFactory.getMemberSyncedDataSource(requireContext())
        val libraryBookManager = DatasourceFactory.libraryBookManager(requireContext())
        val appEventsManager = DatasourceFactory.appEventsManager(requireContext())
        val nomadPlusManager = DatasourceFactory.nomadPlusManager(requireContext())
        val userSessionManager = DatasourceFactory.getUserSessionManager(requireContext())
        val contentLockedManager = ContentLockedManager(requireContext())

        return ChapterContentPresenter(
                analyticsManager,
                contentDatasource,
                contentProgressionManager,
                memberSyncedDataSource,
                libraryBookManager,
                appEventsManager,
                nomadPlusManager,
                userSessionManager,
                contentLockedManager
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chapter_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapterQuizzes = ChapterContentAdapter(presenter, resources.getBoolean(R.bool.tablet_mode))
        adapterPosts = ChapterContentAdapter(presenter, resources.getBoolean(R.bool.tablet_mode))

        // The `!!` cannot fail here because both adapters were assigned on the lines just above.
        initRecyclerView(requireView().findViewById(R.id.recycler_view_posts), adapterPosts!!)
        initRecyclerView(requireView().findViewById(R.id.recycler_view_quizzes), adapterQuizzes!!)
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, not only the first, so returning from a started activity
        // triggers a new load.
        val chapterCategory = arguments?.getParcelable<Category>(EXTRA_CATEGORY)
        if (chapterCategory != null) {
            presenter?.loadChapter(chapterCategory)
        }
    }

    private fun initRecyclerView(recyclerView: RecyclerView, adapter: ChapterContentAdapter) {
        // A GridLayoutManager with a span count of 1 lays the items out as a single column.
        recyclerView.layoutManager = GridLayoutManager(context, 1)
        recyclerView.adapter = adapter
    }

    //region IView implementation

    override fun displayPostsList(posts: List<Post>) {
        // The ContentChildType marker sits at index 0 as a header, ahead of the posts. For
        // example, 3 posts give 4 adapter items, and refreshFavoriteButtons relies on the header
        // being at position 0.
        val items = mutableListOf<Any>(ContentChildType.POST)
        items.addAll(posts)
        adapterPosts?.setItemList(items)
        // The list is made visible only once data arrives.
        requireView().findViewById<RecyclerView>(R.id.recycler_view_posts).visibility = View.VISIBLE
    }

    override fun displayQuizzes(quizzes: List<QuizItem>) {
        val items = mutableListOf<Any>(ContentChildType.QUIZ)
        items.addAll(quizzes)
        adapterQuizzes?.setItemList(items)
        requireView().findViewById<RecyclerView>(R.id.recycler_view_quizzes).visibility = View.VISIBLE
    }

    override fun openQuizPage(quizType: ContentType, chapterCategory: Category?, exam: Boolean) {
        // EXERCISE quizzes use the main quiz intent, and any other type uses the secondary intent,
        // which also carries quizType. In both cases exam maps to TrainingType.EXAM, otherwise
        // null.
        if (quizType == ContentType.EXERCISE) {
            startActivity(
                    QuizActivity.getQuizStartingIntent(requireContext(), chapterCategory, if (exam) TrainingType.EXAM else null)
            )
        } else {
            startActivity(
                    QuizActivity.getSecondaryQuizStartingIntent(requireContext(), chapterCategory, if (exam) TrainingType.EXAM else null, quizType)
            )
        }
    }

    override fun displayQuizLockedDialog(position: Int, quizType: ContentType?, displayRetryPreviousQuizButton: Boolean) {
        try {

            // For example, if the quiz at position 3 is locked, the step stored is 2.
            quizStepReachedBeforeLocked = position - 1 //passing position of currently locked quiz, but we need position of previous quiz (stepNumberReached)

            // Arguments: title, a message quoting the minimum display score, the retry button text
            // only when a retry is allowed (otherwise null), the cancel text, and request code
            // 101.
            val dialog = SimpleDialogFragment.newInstance(
                    getString(R.string.courseAndQuizDisciplineListScreen_no_content_error_title),
                    getString(R.string.courseAndQuiz_quizResult_popupSecondaryQuizNotUnlocked_text, FlavorUtils.getDisplayScore(FlavorUtils.getMinScoreToUnlockSecondaryQuiz())),
                    if (displayRetryPreviousQuizButton) {
                        getString(R.string.courseAndQuiz_quizResult_restart_button_text)
                    } else {
                        null
                    },
                    getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_cancel_button),
                    101
            )
            dialog.show(requireFragmentManager(), "dialog")
            // The target fragment, with request code 1, is set only when the dialog has a retry
            // button.
            if (displayRetryPreviousQuizButton) {
                dialog.setTargetFragment(this, 1)
            }
        } catch (e: Exception) {
            // Any exception is logged and the dialog is skipped, such as requireFragmentManager
            // throwing while the fragment is detached.
            Timber.e("Could not display Quiz lock popup")
        }
    }

    override fun onPositiveButtonClicked(dialog: DialogInterface?, requestCode: Int?) {
        // The dialog and request code are ignored; only the stored step is sent.
        presenter?.onRetryButtonToAccessSecondaryQuizClicked(quizStepReachedBeforeLocked)
    }

    override fun onNegativeButtonClicked(dialog: DialogInterface?, requestCode: Int?) { }

    override fun openQuizResultsPage(chapterCategory: Category?, quizType: ContentType?, exam: Boolean) {
        // Exam results use the exam/testing intent with TrainingType.EXAM. Otherwise the intent
        // carries the quiz type instead.
        if (exam) {
            startActivity(
                    QuizSingleResultsActivity.getStartingIntentForExamOrTestingQuiz(requireContext(), chapterCategory, if (exam) TrainingType.EXAM else null)
            )
        } else {
            startActivity(
                    QuizSingleResultsActivity.getStartingIntent(requireContext(), chapterCategory, quizType)
            )
        }
    }

    override fun displayEssentials(sectionTitle: String?, essentials: List<ContentWithSubjectItem>) {
        // A null title shows as an empty string. The header is made visible even when the list is
        // empty.
        requireView().txt_title_essentials.text = sectionTitle ?: ""
        requireView().txt_title_essentials.visibility = View.VISIBLE

        // Old thumbnails are cleared first, because onResume can deliver the same section again
        // and the views would otherwise pile up.
        requireView().group_essentials.removeAllViews()

        // Each item gets its own inflated thumbnail, added in list order.
        essentials.forEach {
            addThumbnailView(it, requireView().group_essentials)
        }
    }

    override fun displayAnnals(sectionTitle: String?, annals: List<ContentWithSubjectItem>) {
        requireView().txt_title_annals.text = sectionTitle ?: ""
        requireView().txt_title_annals.visibility = View.VISIBLE

        requireView().group_annals.removeAllViews()

        annals.forEach {
            addThumbnailView(it, requireView().group_annals)
        }
    }

    private fun addThumbnailView(item: ContentWithSubjectItem, viewGroup: ViewGroup) {
        val itemView = LayoutInflater.from(requireContext()).inflate(R.layout.item_essential_annal_thumbnail, viewGroup, false) as ViewGroup

        // Essentials show the post title, falling back to the category title and then to an empty
        // string. Every other type shows only the category title.
        when (item.type) {
            ContentType.ESSENTIAL -> {
                itemView.txt_title?.let {
                    it.text = item.post.title ?: item.category.title ?: ""
                }
            }
            else -> {
                itemView.txt_title?.let {
                    it.text = item.category.title ?: ""
                }
            }
        }

        // Thanks to the safe calls, the title or image is skipped if the inflated layout lacks
        // that view.
        itemView.image?.let {
            it.setMediaThumbnailWithFile(item.thumbnailMedia)
        }

        // Add click listener
        itemView.setOnClickListener {
            // The presenter decides what happens next, for example whether to open the content or
            // its locked screen.
            presenter?.onEssentialOrAnnalClicked(item)
        }

        viewGroup.addView(itemView)
    }

    override fun openEssentialOrAnnal(category: Category) {
        startActivity(AnnalOrEssentialActivity.getStartingIntent(requireContext(), category, false))
    }

    override fun openEssentialOrAnnalsLocked(category: Category) {
        startActivity(AnnalOrEssentialLockedActivity.getStartingIntent(requireContext(), category))
    }

    override fun displayRetryOptionsDialog(quizMode: QuizMode, chapterCategory: Category?, quizType: ContentType) {
        // Shown through childFragmentManager, unlike the locked dialog, which goes through
        // requireFragmentManager.
        QuizRetryOptionsDialogFragment.newInstance(quizMode, chapterCategory, quizType, null)
                .show(childFragmentManager, "dialog")
    }

    override fun openPostPage(post: Post, chapterCategory: Category?) {
        startActivity(CourseActivity.getCourseStartingIntentForPost(requireContext(), chapterCategory, post))
    }

    override fun refreshFavoriteButtons() {
        // Only index 0, the header row, is redrawn. The count check keeps an empty or missing
        // adapter from being notified.
        if ((adapterPosts?.itemCount ?: 0) > 0) {
            adapterPosts?.notifyItemChanged(0) // always the first line in recycler view
        }
        if ((adapterQuizzes?.itemCount ?: 0) > 0) {
            adapterQuizzes?.notifyItemChanged(0) // always the first line in recycler view
        }
    }

    //endregion


}
