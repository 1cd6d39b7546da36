/*
 * Hosts the locked-content screen for one category. The caller builds an intent carrying the
 * category. onCreate then sets up a toolbar with a centered title and places the fragment that
 * does the real work, handing it that category. The fragment later sets the toolbar text through
 * displayTitle.
 */
package com.jaldevan.balthazar.android.ui.main.annals.locked

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

import kotlinx.android.synthetic.main.activity_single_fragment_centered.*

class AnnalOrEssentialLockedActivity : BaseMvpActivity<Mvp.IPresenter<*>>() {

    companion object {

        /**
         * The category is stored under "EXTRA_CATEGORY", the same key the fragment reads from its
         * arguments; a null category is stored as null.
         */
        fun getStartingIntent(context: Context?, annalCategory: Category?): Intent {
            return Intent(context, AnnalOrEssentialLockedActivity::class.java).also {
                it.putExtra("EXTRA_CATEGORY", annalCategory)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_single_fragment_centered)

        setupToolbar()

        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, so replacing again would build a second instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container,
                    AnnalOrEssentialLockedFragment.newInstance(
                        intent.getParcelableExtra<Category>("EXTRA_CATEGORY")
                    )
                ).commit()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(activity_toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The back arrow closes the screen, running any return transition.
        activity_toolbar.setNavigationOnClickListener {
            supportFinishAfterTransition()
        }
        // Add right padding to the title toolbar to center it fully because of back arrow
        activity_toolbar_title.setPadding(
            activity_toolbar_title.paddingLeft,
            activity_toolbar_title.paddingTop,
            resources.getDimensionPixelSize(R.dimen.toolbar_navigation_icon),
            activity_toolbar_title.paddingBottom
        )
    }

    // Called by the fragment once the category title is known.
    fun displayTitle(toolbarTitle: String?) {
        activity_toolbar_title.text = toolbarTitle
    }

    // The activity has no presenter of its own; loading and actions belong to the fragment's
    // presenter.
    override fun createPresenter(): Mvp.IPresenter<*>? {
        return null
    }

    override fun isConnectedActivity(): Boolean {
        return true
    }

}
