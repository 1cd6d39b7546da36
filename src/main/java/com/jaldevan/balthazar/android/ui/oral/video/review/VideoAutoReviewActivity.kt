/*
 * Hosts the review of a recorded oral video. An ExoPlayerFragment plays the file and, when a
 * category extra is present, a SimpleQuizFragment is placed below it. The path comes from the
 * intent, or else from the last saved video path kept in shared preferences, so both
 * getStartingIntentForLastSavedVideo builders need no path. With an empty path, neither fragment
 * is added.
 */
package com.jaldevan.balthazar.android.ui.oral.video.review

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.oral.video.quiz.SimpleQuizFragment
import com.jaldevan.balthazar.android.utils.AppThemeManager

class VideoAutoReviewActivity : BaseMvpActivity<Mvp.IPresenter<*>>() {

    companion object {
        const val EXTRA_VIDEO_FILE = "EXTRA_VIDEO_FILE"

        /**
         * The category is optional, and without it the screen shows only the video.
         */
        fun getStartingIntent(context: Context, filePath: String, parentCategory: Category?): Intent {
            val intent = Intent(context, VideoAutoReviewActivity::class.java)
            intent.putExtra("EXTRA_CATEGORY", parentCategory)
            intent.putExtra(EXTRA_VIDEO_FILE, filePath)
            return intent
        }

        /**
         * This intent carries no extras, so onCreate falls back to the stored path and shows no
         * quiz.
         */
        fun getStartingIntentForLastSavedVideo(context: Context): Intent {
            return Intent(context, VideoAutoReviewActivity::class.java)
        }

        fun getStartingIntentForLastSavedVideo(context: Context, videoRecorderCategory: Category): Intent {
            val intent = Intent(context, VideoAutoReviewActivity::class.java)
            intent.putExtra("EXTRA_CATEGORY", videoRecorderCategory)
            return intent
        }
    }

    override fun createPresenter(): Mvp.IPresenter<*>? = null

    override fun isConnectedActivity(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_oral_video_auto_review)

        // The container background comes from the theme manager's lighter main colour rather than
        // from the layout.
        findViewById<ConstraintLayout>(R.id.container).setBackgroundColor(AppThemeManager.getLighterMainColor())
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The up arrow behaves like the back button instead of going to a parent activity.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }


        var videoFilePath = intent?.getStringExtra(EXTRA_VIDEO_FILE)

        // Only a missing extra triggers the fallback. An empty string from the intent is kept, and
        // then both fragments are skipped.
        if (videoFilePath == null) {
            videoFilePath = SharedPreferencesUtils.getInstance(this).lastOralVideoSaved
        }

        if (!TextUtils.isEmpty(videoFilePath)) {

            // Fragments are added only on a fresh start. After recreation the fragment manager
            // restores them, and ExoPlayerFragment restores its own position.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                        .replace(
                                R.id.fragment_container_video,
                                ExoPlayerFragment.newInstance(videoFilePath)
                        )
                        .commit()
            }


            // The quiz depends on this extra and is shown only when a video path exists too.
            val category: Category? = intent?.getParcelableExtra("EXTRA_CATEGORY")
            category?.also {

                if (savedInstanceState == null) {
                    supportFragmentManager.beginTransaction()
                            .replace(
                                    R.id.fragment_container_quiz,
                                    SimpleQuizFragment.newInstace(category)
                            )
                            .commit()
                }
            }
        }
    }
}
