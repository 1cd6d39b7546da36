/*
 * Hosts EditMemberFieldsFragment for one profiling step, passing the step name and dismissable
 * flag from the intent. The fragment reports back through the listener: onSuccess closes the
 * screen, while onServerError leaves it open. The back key works only when the step is
 * dismissable, and the screen has no presenter of its own.
 */
package com.jaldevan.balthazar.android.ui.main.partners.details.contact.editInfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.main.IToolbarActivity

/**
 * Hosts the member-fields fragment for a single profiling step to fill again. A mandatory step
 * (not dismissable) cannot be left with back.
 */
class EditProfilingStepActivity : BaseMvpActivity<Mvp.IPresenter<*>>(), IToolbarActivity, EditMemberFieldsFragment.EditMemberFieldsFragmentListener {

    companion object {
        private const val EXTRA_STEP = "EXTRA_STEP"
        private const val EXTRA_DISMISSABLE = "EXTRA_DISMISSABLE"

        /**
         * The same dismissable flag goes both to the fragment and to the back handling in
         * onBackPressed.
         */
        fun getStartingIntent(context: Context?, stepName: String?, isDismissable: Boolean): Intent =
                Intent(context, EditProfilingStepActivity::class.java)
                        .putExtra(EXTRA_STEP, stepName)
                        .putExtra(EXTRA_DISMISSABLE, isDismissable)
    }

    override fun isConnectedActivity(): Boolean = true

    override fun createPresenter(): Mvp.IPresenter<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)
        setSupportActionBar(findViewById<Toolbar>(R.id.activity_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // No up arrow, so the toolbar offers no way out either; only onSuccess or a permitted back
        // press closes the screen.
        setupToolbar(getString(R.string.editUserProfileScreen_title_text), false)
        // Added only on first creation. After recreation the fragment manager restores the
        // fragment, and replacing it would discard that restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, EditMemberFieldsFragment.newInstanceForStep(intent.getStringExtra(EXTRA_STEP),
                            intent.getBooleanExtra(EXTRA_DISMISSABLE, false)))
                    .commit()
        }
    }

    override fun onBackPressed() {
        // A missing extra counts as false, so back is ignored by default.
        if (intent.getBooleanExtra(EXTRA_DISMISSABLE, false)) {
            super.onBackPressed()
        }
    }

    override fun setupToolbar(title: String?, displayUpArrow: Boolean) {
        // The safe call leaves the title unset if the layout has no such view.
        findViewById<TextView>(R.id.activity_toolbar_title)?.text = title
        supportActionBar?.setDisplayHomeAsUpEnabled(displayUpArrow)
    }

    /**
     * Does nothing, so a server error keeps the user on this step.
     */
    override fun onServerError() {
    }

    /**
     * Called when the step is saved; closes the screen.
     */
    override fun onSuccess() {
        finish()
    }
}
