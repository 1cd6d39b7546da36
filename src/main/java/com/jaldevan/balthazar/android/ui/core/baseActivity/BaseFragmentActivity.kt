/*
 * Base class for activities with no presenter that report themselves as connected; it provides
 * setupToolbar for layouts that contain activity_toolbar and activity_toolbar_title.
 */
package com.jaldevan.balthazar.android.ui.core.baseActivity

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

abstract class BaseFragmentActivity : BaseMvpActivity<Mvp.IPresenter<*>>() {

    override fun createPresenter(): Mvp.IPresenter<*>? {
        return null
    }

    override fun isConnectedActivity(): Boolean {
        return true
    }

    /**
     * Call this after setting a content view that has both ids, or findViewById returns null and
     * the calls made on its result throw.
     */
    fun setupToolbar(title: String?) {

        setSupportActionBar(findViewById<Toolbar>(R.id.activity_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.activity_toolbar).setNavigationOnClickListener {
            // The up arrow finishes the activity with its return transition instead of opening a
            // parent activity.
            supportFinishAfterTransition()
        }
        findViewById<TextView>(R.id.activity_toolbar_title).text = title
        // Keeps the title's left, top and bottom padding and replaces the right padding with the
        // toolbar_navigation_icon_big dimension.
        findViewById<TextView>(R.id.activity_toolbar_title).setPadding(findViewById<TextView>(R.id.activity_toolbar_title).paddingLeft,
                findViewById<TextView>(R.id.activity_toolbar_title).paddingTop,
                resources.getDimensionPixelSize(R.dimen.toolbar_navigation_icon_big),
                findViewById<TextView>(R.id.activity_toolbar_title).paddingBottom)

    }
}
