/*
 * Hosts the data-migration screen: it builds an AppUpdatePresenter from an AppUpdateManager and
 * the app synchronization service, then asks it to migrate data whenever the activity starts. The
 * presenter answers through the IView callbacks below. It shows the loader while the work runs,
 * then either redirects to the first activity or shows an error view whose button hands control
 * back to the presenter.
 */
package com.jaldevan.balthazar.android.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.AppUpdateManager
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.views.LoaderView
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView

class AppUpdateActivity : BaseMvpActivity<AppUpdateMvp.IPresenter>(), AppUpdateMvp.IView {

    companion object {
        fun getStartingIntent(context: Context): Intent {
            return Intent(context, AppUpdateActivity::class.java)
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------------------------

    override fun createPresenter(): AppUpdateMvp.IPresenter? {
        val appUpdateManager = AppUpdateManager(this, "5.6.5")
        val appSynchronizationService = DatasourceFactory.getAppSynchronizationService(this)
        return AppUpdatePresenter(appUpdateManager, appSynchronizationService)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment_with_loader_and_error)
    }

    override fun onStart() {
        super.onStart()

        // This runs on every start, not only on first creation, so the migration is requested
        // again each time the screen comes back into view.
        presenter?.migrateData()
    }

    // ---------------------------------------------------------------------------------------------
    // IView
    // ---------------------------------------------------------------------------------------------

    override fun isConnectedActivity(): Boolean {
        return false
    }

    override fun toggleProgress(isLoading: Boolean) {
        findViewById<LoaderView>(R.id.progress_bar).visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    override fun redirectToNextActivityAndFinish() {
        // The intent that launched this screen is passed on to the inherited redirect, so the next
        // activity is chosen from it.
        redirectToFirstActivityAndFinish(intent)
    }

    override fun displayMigrationError() {
        // The loader is hidden here as well, so the error view never appears on top of a spinner.
        findViewById<LoaderView>(R.id.progress_bar).visibility = View.GONE
        findViewById<ErrorView>(R.id.content_error_view).setErrorText(R.string.synchronizationScreen_error_text)
        // Retry does not rerun the migration; the presenter invalidates the last synchronization
        // and redirects anyway.
        findViewById<ErrorView>(R.id.content_error_view).setErrorButtonListener {
            presenter?.onRetryButtonClicked()
        }
        findViewById<ErrorView>(R.id.content_error_view).visibility = View.VISIBLE
    }
}
