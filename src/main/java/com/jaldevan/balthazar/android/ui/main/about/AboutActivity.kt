/*
 * Shows the about content for a Category passed as a parcelable extra. getStartingIntent packs the
 * Category, and onCreate reads it for the toolbar title and passes it to AboutFragment.
 * onBackPressed lets a BalthazarWebView in the content go back before the activity closes.
 */
package com.jaldevan.balthazar.android.ui.main.about

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView

class AboutActivity : BaseMvpActivity<Mvp.IPresenter<*>>() {

    /**
     * Set in onCreate before setupToolbar reads it; it is empty when the extra or its title is
     * missing.
     */
    private lateinit var toolbarTitle : String

    override fun createPresenter(): Mvp.IPresenter<*>? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.jaldevan.balthazar.android.R.layout.activity_single_fragment)
        val category: Category? = intent?.getParcelableExtra(EXTRA_CATEGORY)
        toolbarTitle = category?.title?:""
        setupToolbar()
        // Only on first creation; after a recreation the fragment manager restores the existing
        // fragment, and this check keeps a fresh instance from replacing it.
        if (savedInstanceState == null) {
            val fragment = AboutFragment.newInstance(intent?.getParcelableExtra(EXTRA_CATEGORY))
            // newInstance may return null, and then no fragment is added.
            fragment?.let {
                supportFragmentManager.beginTransaction()
                    .replace(com.jaldevan.balthazar.android.R.id.fragment_container, it)
                    .commit()
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.activity_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.activity_toolbar).setNavigationOnClickListener { supportFinishAfterTransition() }

        findViewById<TextView>(R.id.activity_toolbar_title).text = toolbarTitle
        // Left, top and bottom padding keep their current values; only the right padding is set to
        // the toolbar_navigation_icon dimension.
        findViewById<TextView>(R.id.activity_toolbar_title).setPadding(findViewById<TextView>(R.id.activity_toolbar_title).paddingLeft,
            findViewById<TextView>(R.id.activity_toolbar_title).paddingTop,
            resources.getDimensionPixelSize(R.dimen.toolbar_navigation_icon),
            findViewById<TextView>(R.id.activity_toolbar_title).paddingBottom)
    }

    override fun isConnectedActivity(): Boolean {
        return true
    }

    /**
     * When the content_web_view id finds a BalthazarWebView, back goes to it first, and a false
     * result means the activity handles back normally. Any other view, or none, falls through to
     * the default behaviour.
     */
    override fun onBackPressed() {
        val contentWebView = findViewById<View>(R.id.content_web_view)

        if(contentWebView is BalthazarWebView) {
            if (!contentWebView.onBackPressed()) {
                super.onBackPressed()
            }
        }else{
            super.onBackPressed()
        }
    }

    companion object {
        private const val EXTRA_CATEGORY = "EXTRA_CATEGORY"

        fun getStartingIntent(context: Context, category: Category): Intent {
            val intent = Intent(context, AboutActivity::class.java)
            intent.putExtra(EXTRA_CATEGORY, category)
            return intent
        }
    }
}
