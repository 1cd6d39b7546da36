/*
 * Hosts the camera2 recording screen in a full-screen single-fragment layout. On every create it
 * clears the stored last oral video path. Only on a first create does it add a
 * Camera2RecordingFragment built from the Category extra, because after recreation the fragment
 * manager restores the existing fragment. Back presses go only to fragments that implement
 * OnBackPressedListener.
 */
package com.jaldevan.balthazar.android.ui.oral.video.record

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.baseActivity.OnBackPressedListener
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

import timber.log.Timber

class VideoRecordingActivity() : BaseMvpActivity<Mvp.IPresenter<*>>() {

    companion object {

        /**
         * The Category is stored under "EXTRA_CATEGORY" and read back in onCreate with the same
         * key.
         */
        fun getStartingIntent(context: Context, parentCategory: Category?) : Intent {
            val intent = Intent(context, VideoRecordingActivity::class.java)
            intent.putExtra("EXTRA_CATEGORY", parentCategory)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen_single_fragment)

        val sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this)
        // This also runs on recreation, such as a configuration change.
        sharedPreferencesUtils.setLastOralVideoSaved(null)

        if (savedInstanceState == null) {
            Timber.d("savedInstanceState is null adding Camera2RecordingFragment")
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container,
                    Camera2RecordingFragment.newInstance(intent?.getParcelableExtra<Category>("EXTRA_CATEGORY"))).commit()
        }
    }

    /**
     * super.onBackPressed is never called, so when no fragment listens, a back press does nothing.
     */
    override fun onBackPressed() {
        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment is OnBackPressedListener) {
                fragment.onBackPressed()
            }
        }
    }

    override fun createPresenter(): Mvp.IPresenter<*>? {
        return null
    }

    override fun isConnectedActivity(): Boolean {
        return true
    }

    override fun hasForcedOrientation(): Boolean {
        return false
    }
}
