/*
 * Shows the title of a category passed in the fragment arguments and a button that starts the quiz
 * activity for that category. newInstace packs the category as a Parcelable, and onViewCreated
 * reads it back. The fragment has no presenter.
 */
package com.jaldevan.balthazar.android.ui.oral.video.quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.core.mvp.MvpFragment
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity

/**
 * Under a reviewed oral video: the quiz of the oral category, to evaluate oneself.
 */
class SimpleQuizFragment : MvpFragment<Mvp.IPresenter<*>>() {

    companion object {
        private const val EXTRA_CATEGORY = "EXTRA_CATEGORY"

        /**
         * The category goes in the arguments, so it is restored when the system recreates the
         * fragment.
         */
        fun newInstace(category: Category): SimpleQuizFragment {
            return SimpleQuizFragment().apply {
                arguments = Bundle().apply { putParcelable(EXTRA_CATEGORY, category) }
            }
        }
    }

    override fun createPresenter(): Mvp.IPresenter<*>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_simple_quiz, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the category, the layout stays with no title and a button that does nothing.
        val category = requireArguments().getParcelable<Category>(EXTRA_CATEGORY) ?: return
        view.findViewById<TextView>(R.id.txt_title).text = category.title
        view.findViewById<View>(R.id.btn_quiz).setOnClickListener {
            // QuizActivity builds the intent from the same category whose title is shown.
            startActivity(QuizActivity.getQuizStartingIntent(requireContext(), category))
        }
    }
}
