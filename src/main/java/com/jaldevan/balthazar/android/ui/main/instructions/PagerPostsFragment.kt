/*
 * Shows a category's posts in a swipeable pager with a dot indicator and a start button that leads
 * to the dimension test quiz. The fragment reads its category from arguments when its view is
 * created, and on each resume asks the presenter to load posts; the presenter calls back
 * displayPosts and sometimes hideStartQuizButton. The fragment works either on its own, where it
 * sets up a toolbar, or nested inside ModalPagerPostsFragment, which hosts it and is dismissed on
 * close.
 */
package com.jaldevan.balthazar.android.ui.main.instructions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.ui.core.dialogs.ModalDialogFragment
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedButtonView
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.CoursePagerAdapter
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity

import me.relex.circleindicator.CircleIndicator

class PagerPostsFragment : AbstractMainFragment<PagerPostsMvp.IPresenter>(), PagerPostsMvp.IView {

    private var category: Category? = null

    override fun createPresenter(): PagerPostsMvp.IPresenter {
        val contentDatasource = DatasourceFactory.libraryBookContentDatasource(context)
        val progressionManager = DatasourceFactory.contentProgressionManager(context)
        return PagerPostsPresenter(
                contentDatasource,
                progressionManager
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a category nothing is loaded in onResume; the toolbar is only set when the
        // fragment is not nested in another fragment.
        category = arguments?.getParcelable(EXTRA_CATEGORY)
        if (category != null && parentFragment == null) {
            setupToolbar(category!!.title, false)
        }
    }

    override fun onResume() {
        super.onResume()
        if (category != null) {
            presenter.loadPosts(category!!)
        }
    }

    override fun displayPosts(posts: MutableList<Post>) {
        // A fresh adapter is built on each call, so each resume replaces the pager contents; the
        // indicator is bound after the adapter is set.
        val adapter = CoursePagerAdapter(childFragmentManager, context, false)
        adapter.setCourseList(category, posts)
        requireView().findViewById<ViewPager>(R.id.list_view_pager).adapter = adapter
        val indicator = requireView().findViewById<CircleIndicator>(R.id.pager_indicator)
        indicator.setViewPager(requireView().findViewById(R.id.list_view_pager))
        requireView().findViewById<ThemedButtonView>(R.id.btn_start)
                .setOnClickListener {
                    // Being nested is judged by having a parent fragment; in that case the
                    // presenter closes the host before opening the quiz.
                    presenter?.onStartButtonClicked(parentFragment != null)
                }
    }

    override fun openTestQuiz(category: Category) {
        startActivity(QuizActivity.getDimensionTestQuizStartingIntent(context, category))
    }

    override fun close() {
        // Only a ModalPagerPostsFragment parent is dismissed; a standalone fragment or any other
        // parent is left open.
        if (parentFragment is ModalPagerPostsFragment) {
            (parentFragment as ModalPagerPostsFragment).dismissAllowingStateLoss()
        }
    }

    override fun hideStartQuizButton() {
        requireView().findViewById<ThemedButtonView>(R.id.btn_start).visibility = View.GONE
    }

    companion object {

        /**
         * Argument key shared by both newInstance factories and the modal host.
         */
        private const val EXTRA_CATEGORY = "EXTRA_CATEGORY"

        fun newInstance(category: Category): PagerPostsFragment {
            val args = Bundle()
            args.putParcelable(EXTRA_CATEGORY, category)
            val fragment = PagerPostsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Dialog host that reads the same category argument and, on every start, places a new
     * PagerPostsFragment for it through changeFragment, passing the category title as the last
     * argument.
     */
    class ModalPagerPostsFragment : ModalDialogFragment() {

        override fun onStart() {
            super.onStart()
            val category = arguments?.getParcelable<Category>(EXTRA_CATEGORY)
            if (category != null) {
                changeFragment(PagerPostsFragment.newInstance(category), null, category.title)
            }
        }

        companion object {

            fun newInstance(category: Category): ModalPagerPostsFragment {
                val args = Bundle()
                args.putParcelable(EXTRA_CATEGORY, category)
                val fragment = ModalPagerPostsFragment()
                fragment.arguments = args
                return fragment
            }
        }
    }
}
