/*
 * Shows a tutorial screen for one category before video recording. The toolbar shows the category
 * title, and a single course fragment built from the category and post fills the centred
 * container. The bottom button opens VideoRecordingActivity and closes this screen. Both values
 * arrive as parcelable extras written by getStartingIntent and read back in onCreate.
 */
package com.jaldevan.balthazar.android.ui.oral.video.record

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseFragmentActivity
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedButtonView
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.SingleCourseFragment

class VideoRecordingTutoActivity : BaseFragmentActivity() {

    companion object {
        /**
         * The extra keys written here must match the ones read in onCreate. The post may be null,
         * and then no course fragment is shown.
         */
        fun getStartingIntent(context: Context, category: Category, post: Post?): Intent {
            val intent = Intent(context, VideoRecordingTutoActivity::class.java)
            intent.putExtra("EXTRA_CATEGORY", category)
            intent.putExtra("EXTRA_POST", post)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment_centered_with_bottom_button)

        val category: Category? = intent?.getParcelableExtra("EXTRA_CATEGORY")
        val post: Post? = intent?.getParcelableExtra("EXTRA_POST")

        category?.also { category ->
            setupToolbar(category.title ?: "")

            // The fragment is added only on a fresh start, because after recreation the fragment
            // manager restores it and another replace would rebuild it.
            if (post != null && savedInstanceState == null) {

                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.fragment_container,
                        SingleCourseFragment.newInstanceSimple(category, post)
                    )
                    .commit()

            }
        }

        findViewById<ThemedButtonView>(R.id.button).text = getString(R.string.nomadplus_oralTraining_videoRecorder_button_start_text)
        findViewById<ThemedButtonView>(R.id.button).setOnClickListener {
            startActivity(VideoRecordingActivity.getStartingIntent(this, category))
            // Because this screen finishes, pressing back from the recorder skips the tutorial.
            finish()
        }
    }
}
