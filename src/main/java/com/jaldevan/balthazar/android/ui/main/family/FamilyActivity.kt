/*
 * Hosts the family screen. The activity has no presenter of its own and puts a FamilyFragment into
 * its single container, passing on the invitation code from the starting intent. The toolbar gets
 * a back arrow and a separate title view whose end padding is set to the navigation icon size.
 */
package com.jaldevan.balthazar.android.ui.main.family

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

class FamilyActivity : BaseMvpActivity<Mvp.IPresenter<*>>() {

    private var invitationCode: String? = null

    override fun createPresenter(): Mvp.IPresenter<*>? = null

    override fun isConnectedActivity() = true

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)
        setupToolbar()

        val extras = intent
        // Used only for the first fragment; after recreation with saved state the restored
        // fragment keeps the code from its own arguments.
        invitationCode = extras?.getStringExtra(EXTRA_INVITATION_CODE)

        // The fragment is added on first creation only; after a configuration change the restored
        // fragment is kept.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, FamilyFragment.newInstance(invitationCode))
                    .commit()
        }
    }

    private fun setupToolbar() {

        setSupportActionBar(findViewById<Toolbar>(R.id.activity_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Finishes the activity, running its exit transition first when one is set.
        findViewById<Toolbar>(R.id.activity_toolbar).setNavigationOnClickListener { supportFinishAfterTransition() }

        //Toolbar title
        findViewById<TextView>(R.id.activity_toolbar_title).setPadding(findViewById<TextView>(R.id.activity_toolbar_title).paddingLeft,
                findViewById<TextView>(R.id.activity_toolbar_title).paddingTop,
                resources.getDimensionPixelSize(R.dimen.toolbar_navigation_icon),
                findViewById<TextView>(R.id.activity_toolbar_title).paddingBottom)
        findViewById<TextView>(R.id.activity_toolbar_title).setText(R.string.menuScreen_familyCell_title)
    }

    companion object {

        const val EXTRA_INVITATION_CODE = "EXTRA_INVITATION_CODE"

        fun getStartingIntent(context: Context): Intent {
            return Intent(context, FamilyActivity::class.java)
        }

        /**
         * A null code is still stored as an extra; it is read back as null downstream and the
         * presenter then loads without an invitation.
         */
        fun getStartingIntentFromInvitation(context: Context, invitationCode: String?): Intent {
            val intent = getStartingIntent(context)
            intent.putExtra(EXTRA_INVITATION_CODE, invitationCode)
            return intent
        }
    }
}
