/*
 * A generic host for a single fragment that needs no presenter. Callers pass only a title string,
 * and that string does two jobs: the activity shows it in a custom toolbar TextView, and
 * getFragment compares it with several localized strings to pick the fragment for the container. A
 * new screen therefore needs both a matching title resource and a branch in getFragment. A title
 * that matches no branch leaves only the toolbar on screen.
 */
package com.jaldevan.balthazar.android.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.form.MixedFormFragment
import com.jaldevan.balthazar.android.ui.main.coaching.ranking.SchoolsFullRankingFragment
import com.jaldevan.balthazar.android.ui.main.coaching.ranking.SchoolsRankingFragment
import com.jaldevan.balthazar.android.ui.main.events.agenda.EventsAgendaFragment
import com.jaldevan.balthazar.android.ui.main.partners.list.contacted.SponsorsContactedFragment
import com.jaldevan.balthazar.android.ui.profile.avatar.AvatarPickerFragment

class SimpleFragmentActivity : BaseMvpActivity<Mvp.IPresenter<*>>() {

    companion object {
        /**
         * This is the only extra the activity reads, and it serves as both the displayed text and
         * the routing key.
         */
        private const val EXTRA_TITLE = "EXTRA_TITLE"

        fun getStartingIntent(context: Context, title: String): Intent {
            return Intent(context, SimpleFragmentActivity::class.java).apply {
                putExtra(EXTRA_TITLE, title)
            }
        }
    }

    /**
     * The title is assigned in onCreate before setupToolbar reads it; reading it earlier throws
     * because it is lateinit.
     */
    private lateinit var toolbarTitle: String


    // ---------------------------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)

        val intent = intent
        // A missing intent or extra becomes the empty string, so the toolbar shows no text rather
        // than failing.
        toolbarTitle = intent?.getStringExtra(EXTRA_TITLE).orEmpty()
        setupToolbar()

        // On recreation the fragment manager restores the existing fragment, so replacing it again
        // would only recreate it needlessly.
        if (savedInstanceState == null) {
            val fragment = getFragment(toolbarTitle)
            // When no branch matches, no transaction is made and the container stays empty.
            if (fragment != null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit()
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Implementation
    // ---------------------------------------------------------------------------------------------

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.activity_toolbar))
        // The platform title is hidden because the text is shown in the activity_toolbar_title
        // TextView instead.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.activity_toolbar).setNavigationOnClickListener {
            supportFinishAfterTransition()
        }

        findViewById<TextView>(R.id.activity_toolbar_title).text = toolbarTitle
        // Only the right padding changes, to the toolbar_navigation_icon dimension; the left, top
        // and bottom padding are read back and kept.
        findViewById<TextView>(R.id.activity_toolbar_title).setPadding(
            findViewById<TextView>(R.id.activity_toolbar_title).paddingLeft, findViewById<TextView>(R.id.activity_toolbar_title).paddingTop,
            resources.getDimensionPixelSize(R.dimen.toolbar_navigation_icon),
            findViewById<TextView>(R.id.activity_toolbar_title).paddingBottom)
    }

    /**
     * The branches are checked in order and the first match wins. Only the late sign-up title is
     * compared ignoring case, so "ranking" does not match a resource whose text is "Ranking".
     */
    private fun getFragment(title: String): Fragment? {
        return when {
            // Form
            getString(R.string.lateSignUpScreen_navbar_title).equals(title, ignoreCase = true) -> {
                return MixedFormFragment.newInstance()
            }

            // Ranking
            getString(R.string.ranking_title_text) == title -> {
                return SchoolsRankingFragment.newInstance()
            }

            // Edit user profile avatar
            getString(R.string.editUserProfileAvatarScreen_title_text) == title -> {
                return AvatarPickerFragment.newInstance()
            }

            // Number of students ranking
            getString(R.string.ranking_numberOfStudentsRanking_title_text) == title -> {
                // The boolean picks the ranking variant: false for the number-of-students title
                // here, true for the study-time title below.
                return SchoolsFullRankingFragment.newInstance(false)
            }

            // Study time ranking
            getString(R.string.ranking_studyTimeRanking_title_text) == title -> {
                return SchoolsFullRankingFragment.newInstance(true)
            }

            // Events agenda
            getString(R.string.partnersScreen_tab_events_title) == title -> {
                return EventsAgendaFragment.newInstance()
            }

            // Contacted sponsors
            getString(R.string.partnersScreen_tab_requests_title) == title -> {
                return SponsorsContactedFragment.newInstance()
            }

            else -> null
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Override
    // ---------------------------------------------------------------------------------------------

    override fun isConnectedActivity(): Boolean {
        return true
    }

    /**
     * Returning null means this screen runs with no presenter, which the base class type allows.
     */
    override fun createPresenter(): Mvp.IPresenter<*>? {
        return null
    }
}
