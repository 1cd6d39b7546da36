/*
 * Shows the profile and secondary menu screen by hosting a ProfileAndSecondaryMenuFragment in the
 * single-fragment layout, under a toolbar with a custom title view. onCreate must call
 * setContentView first, because setupToolbar and setupToolbarTitle both look up views in that
 * layout. The activity creates no presenter of its own.
 */
package com.jaldevan.balthazar.android.ui.profile.menu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

class ProfileAndSecondaryMenuActivity : BaseMvpActivity<Mvp.IPresenter<*>>() {

    companion object {
        /**
         * Builds a plain intent for this activity with no extras, so callers never need to know
         * the class.
         */
        fun getStartingIntent(context: Context): Intent {
            return Intent(context, ProfileAndSecondaryMenuActivity::class.java)
        }
    }

    /**
     * Returning null means this activity has no presenter attached at this level.
     */
    override fun createPresenter(): Mvp.IPresenter<*>? {
        return null
    }

    override fun isConnectedActivity(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)
        setupToolbar()
        setupToolbarTitle(getString(R.string.profileUserScreen_title_text))
        val fragment = ProfileAndSecondaryMenuFragment()
        // replace removes any fragment already in the container, so each onCreate, including one
        // after recreation, leaves one menu fragment in place.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.activity_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The navigation icon ends the screen with supportFinishAfterTransition rather than going
        // up through the action bar.
        findViewById<Toolbar>(R.id.activity_toolbar).setNavigationOnClickListener {
            supportFinishAfterTransition()
        }

        //add padding to the title to make it horizontally centered without taking into account the navigation up icon
        val toolbarTitle = findViewById<TextView>(R.id.activity_toolbar_title)
        // Only the right padding changes; the other three sides keep the values from the layout.
        toolbarTitle.setPadding(
            toolbarTitle.paddingLeft,
            toolbarTitle.paddingTop,
            resources.getDimensionPixelSize(R.dimen.toolbar_navigation_icon),
            toolbarTitle.paddingBottom
        )
    }

    /**
     * Public so the title can be changed after creation; it needs the layout from onCreate,
     * because the title view is looked up on every call.
     */
    fun setupToolbarTitle(title: String) {
        findViewById<TextView>(R.id.activity_toolbar_title).text = title
    }
}
