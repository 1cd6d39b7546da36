/*
 * Hosts a SecondaryMenuFragment for the first category that the library book content datasource
 * returns for ContentType.SECONDARY_MENU, using that category's title as the toolbar title. On
 * first creation, onCreate looks up the category, stores its title in toolbarTitle and puts the
 * fragment into fragment_container. It then calls setupToolbar, which reads that title. The
 * activity has no presenter, and its starting intent carries no extras because the content comes
 * from the datasource.
 */
package com.jaldevan.balthazar.android.ui.main.secondaryMenu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

/**
 * An activity to display a SecondaryMenuFragment
 */
@Deprecated("Use ProfileAndSecondaryMenu")
class SecondaryMenuActivity : BaseMvpActivity<Mvp.IPresenter<out Mvp.IView>>() {

    /**
     * Set only in the first-creation branch of onCreate and read by setupToolbar, so setupToolbar
     * must run after the category lookup.
     */
    private var toolbarTitle: String? = null

    // ******************************* LIFECYCLE ************************************
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)

        // On recreation the fragment manager restores the fragment that was already added, so the
        // fragment is replaced only on first creation, which avoids stacking a duplicate.
        if (savedInstanceState == null) {
            // A null result (no category of this type) leaves the container empty and the title
            // null.
            val category = DatasourceFactory.libraryBookContentDatasource(this).getFirstCategoryForContentType(ContentType.SECONDARY_MENU)
            category?.let {
                toolbarTitle = it.title
                // The factory may return null, in which case nothing is committed but the title is
                // still set.
                SecondaryMenuFragment.newInstance(category)?.let {
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_container, it).commit()
                }
            }
        }

        // Runs on every creation, after the lookup, so the title field is already filled when it
        // is read.
        setupToolbar()
    }

    // ***************************** IMPLEMENTATION ******************************************
    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.activity_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The up arrow finishes the activity with any shared-element return transition instead of
        // navigating to a parent.
        findViewById<Toolbar>(R.id.activity_toolbar).setNavigationOnClickListener { supportFinishAfterTransition() }
        // A null title shows as an empty string.
        findViewById<TextView>(R.id.activity_toolbar_title).text = toolbarTitle ?: ""
        // Only the right padding changes, to the toolbar_navigation_icon dimension; the current
        // left, top and bottom paddings are read back and kept.
        findViewById<TextView>(R.id.activity_toolbar_title).setPadding(findViewById<TextView>(R.id.activity_toolbar_title).paddingLeft,
                                                                       findViewById<TextView>(R.id.activity_toolbar_title).paddingTop,
                                                                       this.resources.getDimensionPixelSize(R.dimen.toolbar_navigation_icon),
                                                                       findViewById<TextView>(R.id.activity_toolbar_title).paddingBottom)
    }

    // ****************************** MVP *******************************************
    override fun createPresenter(): Mvp.IPresenter<out Mvp.IView>? = null

    override fun isConnectedActivity(): Boolean = true

    // ***************************** STATIC ******************************************

    companion object {

        /**
         * Carries no extras, since onCreate finds its category itself.
         */
        fun getStartingIntent(context: Context): Intent {
            return Intent(context, SecondaryMenuActivity::class.java)
        }
    }

}
