/*
 * Shows the subscriptions page fragment returned by the manager and closes the activity once that
 * page is popped off the back stack. The loader is hidden before the request, and the fragment is
 * requested on every onCreate, including after recreation. A failure is only logged, which leaves
 * an empty container with no dialog.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragmentListener
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.core.views.LoaderView

import timber.log.Timber

/**
 * Activity displaying the Fenteno subscriptions page.
 */
class NomadPlusSubscriptionsManageActivity : BaseMvpActivity<Mvp.IPresenter<*>>(), SimpleDialogFragmentListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fenteno)

        findViewById<LoaderView>(R.id.progress_bar).visibility = View.GONE

        try {
            val fragment: Fragment? =
                DatasourceFactory.nomadPlusManager(this).getPurchaseSubscriptionsPageFragment()
            // A null fragment adds nothing, so the back stack stays empty and the listener below
            // never fires.
            if (fragment != null) {
                supportFragmentManager.beginTransaction().addToBackStack(null)
                    .replace(R.id.fragment_container, fragment, "SubscriptionsFragment")
                    .commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            Timber.e("Could not display PLY Subscription page")
        }
        // Back pops the single entry, the count drops to zero, and the activity finishes.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) {
                finish()
            }
        }
    }

    override fun createPresenter(): Mvp.IPresenter<*>? {
        return null
    }

    override fun isConnectedActivity(): Boolean = true

    companion object {

        fun getStartingIntent(context: Context): Intent =
            Intent(context, NomadPlusSubscriptionsManageActivity::class.java)
    }
}
