/*
 * Renders the adaptive "what next" screen shown after a quiz. The fragment reads a category and an
 * optional secondary quiz type from its arguments and passes them to the presenter's loadData. The
 * presenter then calls back into the view methods to draw the best-step cards, four next-step
 * sections, a coloured row of past quiz levels and secondary quiz rows. Every generated row sends
 * its tap to a presenter callback, and the presenter answers by calling one of the open...Page
 * methods, which starts the matching activity. The synchronization dialog is always looked up by
 * the same tag, so the show, progress and dismiss calls all reach one child fragment.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.adaptive

import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.adaptive.AdaptiveHelper
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiAdaptiveNextCategory
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiChapterAdaptive
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentChildType
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.adaptive.AdaptiveUserLevelGroup
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.annals.annalsContent.AnnalOrEssentialActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.ChapterContentActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.CourseActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity
import com.jaldevan.balthazar.android.ui.main.synchronization.SynchronizationProgressDialogFragment
import com.jaldevan.balthazar.android.utils.UIUtils

import timber.log.Timber

/**
 * View half of the adaptive-next MVP pair; createPresenter builds the presenter from
 * DatasourceFactory objects bound to this fragment's context.
 */
class AdaptiveNextFragment: AbstractMainFragment<AdaptiveNextMvp.IPresenter>(), AdaptiveNextMvp.IView {

    companion object {
        /**
         * Key for the optional secondary quiz type. The category uses the literal key
         * "EXTRA_CATEGORY", which onViewCreated must read back with the same spelling.
         */
        const val EXTRA_SECONDARY_QUIZ_TYPE = "EXTRA_SECONDARY_QUIZ_TYPE"

        /**
         * A null secondaryQuizType is stored as a null Serializable, and onViewCreated turns it
         * back into a null ContentType.
         */
        fun newInstance(category: Category, secondaryQuizType: ContentType?): AdaptiveNextFragment {
            val arguments = Bundle()
            arguments.putParcelable("EXTRA_CATEGORY", category)
            arguments.putSerializable(EXTRA_SECONDARY_QUIZ_TYPE, secondaryQuizType)
            val fragment = AdaptiveNextFragment()
            fragment.arguments = arguments

            return fragment
        }
    }

    override fun createPresenter(): AdaptiveNextMvp.IPresenter {
        // Gives the presenter its five collaborators, each taken from DatasourceFactory with the
        // current context.
        return AdaptiveNextPresenter(DatasourceFactory.libraryBookContentDatasource(context),
            DatasourceFactory.contentProgressionManager(context),
            DatasourceFactory.getAppSynchronizationService(context),
            DatasourceFactory.libraryBookManager(context),
            DatasourceFactory.appEventsManager(context))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_adaptive_next, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments bundle, loadData is never called and the layout stays as inflated.
        arguments?.let {
            val parentCategory = it.getParcelable<Category>("EXTRA_CATEGORY")
            // Checking for null first keeps the cast to the non-null ContentType from being
            // applied to a missing value, which would throw.
            val secondaryQuizType = if (it.getSerializable(EXTRA_SECONDARY_QUIZ_TYPE) != null) {
                it.getSerializable(EXTRA_SECONDARY_QUIZ_TYPE) as ContentType
            } else {
                null
            }
            // Loading starts only once the view exists, so the display callbacks can find their
            // views. The !! throws if the bundle has no category.
            presenter?.loadData(parentCategory!!, secondaryQuizType)
        }
    }

    /**
     * Fills the screen from one adaptive result. A null result hides the whole content container.
     * Otherwise the best section, the four next-step sections and the quiz path are each built
     * from their part of the result.
     */
    override fun displayAdaptiveResult(result: AdaptiveHelper.AdaptiveResult?, displayBestNextStepsIfAvailable: Boolean, quizzesPath: List<Pair<String, AdaptiveUserLevelGroup>>) {
        if (result != null) {
            requireView().findViewById<LinearLayout>(R.id.content_container).visibility = View.VISIBLE

            val bestNextsStepRecommended = result.bestNextStepsRecommended
            // The best header is hidden only when there are no recommended steps and no best
            // essential; if either is present, addBestNextSteps merges them.
            if (bestNextsStepRecommended.isNullOrEmpty() && result.bestEssential == null) {
                requireView().findViewById<TextView>(R.id.txt_best).visibility = View.GONE
            } else {
                val bestEssential = result.bestEssential
                val groupBest = requireView().findViewById<ViewGroup>(R.id.group_best)
                val txtBest = requireView().findViewById<TextView>(R.id.txt_best)
                addBestNextSteps(bestNextsStepRecommended, bestEssential, groupBest, txtBest, result.userLevelGroup)
            }

            val adaptiveForQuiz = result.adaptiveForQuiz
            // Without adaptiveForQuiz the four sections are not touched, so their headers keep the
            // visibility the layout gives them.
            if (adaptiveForQuiz != null) {
                val nextSteps = adaptiveForQuiz.nextSteps

                // A null nextSteps makes all four lists null, and addNextSteps then hides each of
                // the four headers.
                val toReview = nextSteps?.toReview
                val groupToReview = requireView().findViewById<ViewGroup>(R.id.group_toreview)
                val txtToReview = requireView().findViewById<TextView>(R.id.txt_toreview)
                addNextSteps(toReview, groupToReview, txtToReview, ApiChapterAdaptive.AdaptiveNextStepType.TO_REVIEW)

                val toGoFurther = nextSteps?.toGoFurther
                val groupToGoFurther = requireView().findViewById<ViewGroup>(R.id.group_togofurther)
                val txtToGoFurther = requireView().findViewById<TextView>(R.id.txt_togofurther)
                addNextSteps(toGoFurther, groupToGoFurther, txtToGoFurther, ApiChapterAdaptive.AdaptiveNextStepType.TO_GO_FURTHER)

                val essentials = nextSteps?.essentials
                val groupEssentials = requireView().findViewById<ViewGroup>(R.id.group_essentials)
                val txtEssentials = requireView().findViewById<TextView>(R.id.txt_essentials)
                addNextSteps(essentials, groupEssentials, txtEssentials, ApiChapterAdaptive.AdaptiveNextStepType.ESSENTIALS)

                val annals = nextSteps?.annals
                val groupAnnals = requireView().findViewById<ViewGroup>(R.id.group_annals)
                val txtAnnals = requireView().findViewById<TextView>(R.id.txt_annals)
                addNextSteps(annals, groupAnnals, txtAnnals, ApiChapterAdaptive.AdaptiveNextStepType.ANNALS)
            }

            // The quiz path is drawn for any non-null result, even when adaptiveForQuiz is
            // missing.
            displayQuizzesPath(quizzesPath)

        } else {
            // No data ? Hide layout
            requireView().findViewById<LinearLayout>(R.id.content_container).visibility = View.GONE
        }
    }

    /**
     * Shows the secondary quizzes header even for an empty list, then appends one row per pair to
     * the existing group without clearing it first.
     */
    override fun displayOtherQuizzesRecommandations(otherQuizRecommanded: List<Pair<ContentType, String>>) {
        requireView().findViewById<TextView>(R.id.txt_secondary_quizzes).visibility = View.VISIBLE

        otherQuizRecommanded.forEach {
            val groupSecondaryQuizzes = requireView().findViewById<ViewGroup>(R.id.group_secondary_quizzes)
            addSecondaryQuizRecommandation(it, groupSecondaryQuizzes)
        }
    }

    override fun openQuizPage(parentCategory: Category, quizType: ContentType?) {
        // Starts the quiz activity for the chosen secondary quiz type under the parent category.
        val quizIntent = QuizActivity.getSecondaryQuizStartingIntent(requireContext(), parentCategory, null, quizType)
        startActivity(quizIntent)
    }

    override fun openChapterPage(category: Category) {
        startActivity(ChapterContentActivity.getStartingIntent(requireContext(), category))
    }

    override fun openEssentialOrAnnalPage(category: Category) {
        val essentialIntent = AnnalOrEssentialActivity.getStartingIntent(requireContext(), category, false)
        startActivity(essentialIntent)
    }

    override fun openPostPage(parentCategory: Category, post: Post) {
        val courseIntent = CourseActivity.getCourseStartingIntentForPost(requireContext(), parentCategory, post)
        startActivity(courseIntent)
    }

    override fun onCategoryNotAvailable() {
        Toast.makeText(requireContext(), "TODO : Non disponible après téléchargement ?", Toast.LENGTH_SHORT).show()
    }

    /**
     * Adds one row per next step to a section, or hides only the section header when the list is
     * null or empty. A click passes the step, its index, the list size and the section type to the
     * presenter. For example, tapping the second of three TO_REVIEW rows reports index 1, size 3.
     */
    private fun addNextSteps(nextStepsList: List<ApiAdaptiveNextCategory>?, parentViewGroup: ViewGroup, sectionTextView: TextView, type: ApiChapterAdaptive.AdaptiveNextStepType) {
        if (!nextStepsList.isNullOrEmpty()) {
            nextStepsList.forEachIndexed { index, nextStep ->
                val categoryName = nextStep.categoryTitle ?: nextStep.categoryId ?: " "
                // The title falls back to the category id and then to a single space, so the row
                // text is never null.
                val categoryLevelOfEducation = nextStep.displayLevel ?: " "

                // The row is inflated without attaching, which gives it the group's layout params;
                // addView below then attaches it once.
                val childView = LayoutInflater.from(requireContext()).inflate(R.layout.item_adaptive_next_child, parentViewGroup, false) as ViewGroup
                // 0 => Level of education
                (childView.getChildAt(0) as TextView?)?.text = categoryLevelOfEducation
                // 1 => Category Name
                (childView.getChildAt(1) as TextView?)?.text = categoryName
                childView.setOnClickListener { presenter?.onNextCategoryClicked(nextStep, index, nextStepsList.size, type) }
                parentViewGroup.addView(childView)
            }
        } else{
            sectionTextView.visibility = View.GONE
        }
    }

    /**
     * Builds at most three best-step cards from the recommended steps followed by the best
     * essential. With three recommended steps plus an essential, the essential is cut by take(3).
     * Clicks still report the full merged size, 4 in that case.
     */
    private fun addBestNextSteps(bestNextsStepRecommended: List<ApiAdaptiveNextCategory>?, bestEssential: ApiAdaptiveNextCategory?, parentViewGroup: ViewGroup, sectionTextView: TextView, adaptiveUserLevelGroup: AdaptiveUserLevelGroup?) {
        val allNextSteps = mutableListOf<ApiAdaptiveNextCategory>()
        bestNextsStepRecommended?.let(allNextSteps::addAll)
        // The essential is added last, so it only appears when there are fewer than three
        // recommended steps.
        bestEssential?.let(allNextSteps::add)

        if (allNextSteps.isNotEmpty()) {
            allNextSteps.take(3).forEachIndexed { index, nextStep ->
                val categoryName = nextStep.categoryTitle ?: nextStep.categoryId ?: "?"
                val categoryLevelOfEducation = nextStep.displayLevel ?: "?"
                // Maps the API type string to a display label. Any other value, including null, is
                // shown as it stands.
                val categoryType = when {
                    nextStep.categoryType  == ContentType.CHAPTER.apiValue() -> "Chapitre"
                    nextStep.categoryType   == ContentType.ANNALS.apiValue() -> "Annales"
                    nextStep.categoryType  == ContentType.ESSENTIAL.apiValue() -> "Essentiels"
                    else -> nextStep.categoryType
                }

                val bestEssentialChildView = LayoutInflater.from(requireContext()).inflate(R.layout.item_adaptive_next_with_children, parentViewGroup, false) as ViewGroup
                // Only the first card gets the wide border background; the texts are set the same
                // way on every card.
                if (index == 0) {
                    bestEssentialChildView.findViewById<ConstraintLayout>(R.id.item_adaptive_layout)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.border_card_bluey_grey_radius_8dp_wide)
                    bestEssentialChildView.findViewById<TextView>(R.id.txt_levelOfEducation)?.text = categoryLevelOfEducation
                    bestEssentialChildView.findViewById<TextView>(R.id.txt_name)?.text = categoryName
                    bestEssentialChildView.findViewById<TextView>(R.id.txt_type)?.text = categoryType
                } else {
                    bestEssentialChildView.findViewById<TextView>(R.id.txt_levelOfEducation)?.text = categoryLevelOfEducation
                    bestEssentialChildView.findViewById<TextView>(R.id.txt_name)?.text = categoryName
                    bestEssentialChildView.findViewById<TextView>(R.id.txt_type)?.text = categoryType
                }

                val posts = nextStep.posts
                val quizzes = nextStep.quizzes
                // Cards that have quizzes or posts become expandable lists of child rows, with
                // quizzes listed before posts. Cards with neither report a click directly to the
                // presenter instead.
                if (!posts.isNullOrEmpty() || !quizzes.isNullOrEmpty()) {
                    val bestEssentialChildGroup = bestEssentialChildView.findViewById<ViewGroup>(R.id.group_children)
                    quizzes?.forEach {
                        addChildContentLineForChapter(nextStep, it, ContentChildType.QUIZ, bestEssentialChildGroup, index, allNextSteps.size)
                    }
                    posts?.forEach {
                        addChildContentLineForChapter(nextStep, it, ContentChildType.POST, bestEssentialChildGroup, index, allNextSteps.size)
                    }

                    // The view tag holds the expanded state as a Boolean. It starts at false
                    // (collapsed), and each tap flips it along with the divider and the child
                    // group visibility.
                    bestEssentialChildView.tag = false
                    bestEssentialChildView.setOnClickListener {
                        if(bestEssentialChildView.tag == true){
                            bestEssentialChildView.findViewById<View>(R.id.divider).visibility = View.INVISIBLE
                            bestEssentialChildGroup.visibility = View.GONE
                            bestEssentialChildView.tag = false
                        }
                        else {
                            bestEssentialChildView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
                            bestEssentialChildGroup.visibility = View.VISIBLE
                            bestEssentialChildView.tag = true
                        }
                    }
                } else {
                    bestEssentialChildView.setOnClickListener {
                        // The step is reported as BEST_ESSENTIAL when its category id equals the
                        // best essential's id, and as BEST otherwise. With no essential, a step
                        // whose id is null also compares equal.
                        presenter?.onNextCategoryClicked(nextStep, index, allNextSteps.size, (if (bestEssential?.categoryId == nextStep.categoryId) ApiChapterAdaptive.AdaptiveNextStepType.BEST_ESSENTIAL else ApiChapterAdaptive.AdaptiveNextStepType.BEST))
                    }
                }

                parentViewGroup.addView(bestEssentialChildView)
            }
            // The tap-to-explain popup is only wired when recommended steps exist and a level
            // group is known. Otherwise the header's compound drawables are cleared.
            if (!bestNextsStepRecommended.isNullOrEmpty() && adaptiveUserLevelGroup != null) {
                val title = when (adaptiveUserLevelGroup) {
                    AdaptiveUserLevelGroup.LOW -> "Pour t'aider à réviser"
                    AdaptiveUserLevelGroup.MEDIUM -> "Pour continuer ton programme"
                    AdaptiveUserLevelGroup.HIGH -> "Pour aller plus loin"
                    else -> ""
                }
                sectionTextView.setOnClickListener {
                    displayPopupMessage(sectionTextView, title)
                }
            } else {
                sectionTextView.setCompoundDrawables(null,null,null,null)
            }
        } else {
            sectionTextView.visibility = View.GONE
        }
    }

    /**
     * Adds one quiz or post row under an expandable best-step card. The click forwards the parent
     * card, the child, its type, and the card's position and list size rather than the child's
     * own.
     */
    private fun addChildContentLineForChapter(parentAdaptiveCategory: ApiAdaptiveNextCategory, childContent: ApiAdaptiveNextCategory.ApiAdaptiveChapterChild, contentType: ContentChildType, parentViewGroup: ViewGroup, positionInList: Int, listSize: Int) {
        val contentName = childContent.title ?: "?"
        // Only POST gets the course label; every other child type is labelled as a quiz.
        val contentTypeLabel = getString(if (ContentChildType.POST == contentType) R.string.common_course else R.string.common_quiz)
        val childView = LayoutInflater.from(requireContext()).inflate(R.layout.item_adaptive_next_child, parentViewGroup, false) as ViewGroup
        // 0 => Content type (course, quiz)
        (childView.getChildAt(0) as TextView?)?.text = contentTypeLabel
        // 1 => Content title
        (childView.getChildAt(1) as TextView?)?.text = contentName
        // Resource id 0 removes the row's own background so it sits flat inside the card.
        childView.setBackgroundResource(0)
        parentViewGroup.addView(childView)
        childView.setOnClickListener { presenter?.onChapterChildContentClicked(parentAdaptiveCategory, childContent, contentType, positionInList, listSize) }
    }


    /**
     * Adds a secondary quiz row. The first text view is hidden because only the quiz name is
     * shown, and a tap reports the quiz's ContentType.
     */
    private fun addSecondaryQuizRecommandation(quizRecommanded: Pair<ContentType, String>, parentViewGroup: ViewGroup) {
        val childView = LayoutInflater.from(requireContext()).inflate(R.layout.item_adaptive_next_child, parentViewGroup, false) as ViewGroup
        // 0 => Content type (course, quiz)
        childView.getChildAt(0).visibility = View.GONE
        // 1 => Secondary quiz name
        (childView.getChildAt(1) as TextView?)?.text = quizRecommanded.second
        childView.setOnClickListener { presenter?.onSecondaryQuizRecommandationClicked(quizRecommanded.first) }
        parentViewGroup.addView(childView)
    }

    /**
     * The tag lookup keeps a second dialog from stacking on top of one already shown. The dialog
     * is not cancelable, so only toggleSynchronizationDialog(false) closes it. Errors from show,
     * for example after the fragment's state has been saved, are only logged.
     */
    override fun toggleSynchronizationDialog(show: Boolean) {
        if (show) {
            try {
                if (childFragmentManager.findFragmentByTag("SynchronizationProgressDialogFragment") == null){
                    val dialogFragment = SynchronizationProgressDialogFragment.newInstance()
                    dialogFragment.isCancelable = false
                    dialogFragment.show(childFragmentManager, "SynchronizationProgressDialogFragment")
                }
            } catch (e:Exception) {
                Timber.e("Could not display synchronization dialog")
            }
        } else {
            (childFragmentManager.findFragmentByTag("SynchronizationProgressDialogFragment") as? SynchronizationProgressDialogFragment)?.dismiss()
        }
    }

    /**
     * Does nothing if no dialog with the tag is currently attached.
     */
    override fun setSynchronizationDialogProgress(progressPercentage: Int) {
        (childFragmentManager.findFragmentByTag("SynchronizationProgressDialogFragment") as? SynchronizationProgressDialogFragment)?.setProgressPercentage(progressPercentage)
    }

    override fun onDownloadLibraryBookFailed() {
        Toast.makeText(requireContext(), "TODO : Erreur au téléchargement", Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows a transient text bubble next to the anchor. It is padded with spaces and set to 13sp,
     * and it is dismissed by touching outside because it is focusable and outside-touchable.
     * overlapAnchor exists only from API 23.
     */
    private fun displayPopupMessage(anchorView: View, message: String) {
        // Build view
        val popupText = LayoutInflater.from(context).inflate(R.layout.view_chart_marker, null) as TextView
        popupText.text = " $message "
        popupText.textSize = 13f

        // Build popup
        val window = PopupWindow(context)
        window.contentView = popupText
        window.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.width = ViewGroup.LayoutParams.WRAP_CONTENT
        window.isOutsideTouchable = true
        window.isFocusable = true
        if (Build.VERSION.SDK_INT >= 23) {
            window.overlapAnchor = true
        }
        window.setBackgroundDrawable(null)

        // Show popup
        window.showAsDropDown(anchorView,-resources.getDimensionPixelSize(R.dimen.spacing_xxlarge), UIUtils.dpToPx(requireContext(), 40), Gravity.END or Gravity.BOTTOM)
    }

    /**
     * Adds one pill per quiz path entry in list order, tinted by level: LOW reddish, MEDIUM
     * yellow-orange, HIGH green. Any other value keeps the layout's default tint.
     */
    private fun displayQuizzesPath(quizzesPath: List<Pair<String, AdaptiveUserLevelGroup>>) {
        quizzesPath.forEach {
            val pathView = LayoutInflater.from(requireContext()).inflate(R.layout.item_adaptive_quizzes_path, view?.findViewById(R.id.group_quizzes_path), false) as TextView
            pathView.text = it.first
            when (it.second) {
                AdaptiveUserLevelGroup.LOW -> {
                    pathView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.reddish))
                }
                AdaptiveUserLevelGroup.MEDIUM -> {
                    pathView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.yellow_orange))
                }
                AdaptiveUserLevelGroup.HIGH -> {
                    pathView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.green))
                }
                else -> {}
            }
            requireView().findViewById<LinearLayout>(R.id.group_quizzes_path).addView(pathView)
        }
        // Scroll to the right
        try {
            // The scroll is posted 100ms later so the new pills are laid out before scrolling to
            // the end. The view may be gone by then, so both lookups are null-safe and errors are
            // ignored.
            view?.findViewById<HorizontalScrollView>(R.id.scroll_quizzes_path)?.postDelayed({
                try {
                    view?.findViewById<HorizontalScrollView>(R.id.scroll_quizzes_path)?.fullScroll(View.FOCUS_RIGHT)
                } catch (_:Exception){}
            }, 100L)
        } catch (_:Exception){}
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tells the presenter the page closed after the fragment's view teardown.
        presenter?.onPageClosed()
    }

}
