/*
 * Hosts one JobContentFragment under a toolbar whose back arrow closes the screen.
 * getStartingIntent stores an ApiSponsorContent as an extra, and onCreate reads it back to build
 * the fragment, but only on first creation; after recreation the fragment manager restores the
 * existing fragment. The activity has no presenter of its own, and the fragment sets the toolbar
 * title through setupToolbarTitle.
 */
package com.jaldevan.balthazar.android.ui.main.jobs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorContent
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

/**
 * Display the Job Content using the JobContentFragment.
 */
class JobContentActivity : BaseMvpActivity<Mvp.IPresenter<*>>() {

    companion object {
        /**
         * The extra key is the fragment's EXTRA_CONTENT constant, so the intent extra and the
         * fragment argument use the same key.
         */
        fun getStartingIntent(context: Context, jobContent: ApiSponsorContent): Intent {
            val intent = Intent(context, JobContentActivity::class.java)
            intent.putExtra(JobContentFragment.EXTRA_CONTENT, jobContent)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)
        setupToolbar()

        // A non-null savedInstanceState means a fragment was already restored, so adding one here
        // would stack a second copy. Without the extra, the container stays empty.
        if (savedInstanceState == null
                && intent != null
                && intent.hasExtra(JobContentFragment.EXTRA_CONTENT)) {

            // Create the main fragment.
            val jobContent = intent?.getParcelableExtra<ApiSponsorContent>(JobContentFragment.EXTRA_CONTENT)
            // The !! throws if the extra key exists but holds no readable ApiSponsorContent.
            val jobContentFragment = JobContentFragment.newInstance(jobContent!!)
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_container, jobContentFragment)
                    .commit()
        }
    }

    /**
     * Null means no presenter at this level; JobContentFragment creates its own.
     */
    override fun createPresenter(): Mvp.IPresenter<*>? {
        return null
    }

    override fun isConnectedActivity(): Boolean {
        return true
    }

    /**
     * Setup the Toolbar as ActionBar.
     */
    private fun setupToolbar() {
        // The built-in title is turned off so that only the activity_toolbar_title TextView shows
        // text.
        setSupportActionBar(findViewById(R.id.activity_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.activity_toolbar).setNavigationOnClickListener { supportFinishAfterTransition() }
        // Keeps the left, top and bottom padding and sets the right padding to the
        // toolbar_navigation_icon dimension.
        findViewById<TextView>(R.id.activity_toolbar_title).setPadding(
                findViewById<TextView>(R.id.activity_toolbar_title).paddingLeft,
                findViewById<TextView>(R.id.activity_toolbar_title).paddingTop,
                this.resources.getDimensionPixelSize(R.dimen.toolbar_navigation_icon),
                findViewById<TextView>(R.id.activity_toolbar_title).paddingBottom
        )
    }

    /**
     * Setup the main Toolbar title.
     *
     * @param title   The title.
     */
    fun setupToolbarTitle(title: String?) {
        // Called from JobContentFragment.displayQuizTitle; a null title clears the text.
        findViewById<TextView>(R.id.activity_toolbar_title).text = title
    }

}
