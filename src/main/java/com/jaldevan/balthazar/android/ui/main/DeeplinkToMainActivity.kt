/*
 * Routes an incoming deeplink to the right screen: onStart and onNewIntent both call
 * redirectToNextActivity, which sends the user to the app-update screen when a data migration is
 * pending, to the auth-token screen for auth-token deeplinks, and otherwise into the main flow. In
 * the main flow the link either restarts MainActivity in a fresh task or is handled in place by
 * DeeplinkUtils. If its content is not available yet, a partial synchronization runs, and this
 * activity, as the ISynchronizationCallback, reopens the stored pendingDeeplink when it completes.
 */
package com.jaldevan.balthazar.android.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.AppUpdateManager
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.synchronization.ISynchronizationCallback
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationType
import com.jaldevan.balthazar.android.ui.AppUpdateActivity
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.core.views.LoaderView
import com.jaldevan.balthazar.android.ui.login.authToken.AuthTokenFromDeeplinkActivity
import timber.log.Timber

class DeeplinkToMainActivity : BaseMvpActivity<Mvp.IPresenter<*>>(), ISynchronizationCallback {

    /**
     * Set in onCreate, which runs before onStart, so the safe call in redirectToNextActivity
     * normally sees an instance.
     */
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Data string of the deeplink waiting on synchronization; onSynchronizationCompleted
     * relaunches it.
     */
    private var pendingDeeplink : String? = null

    override fun isConnectedActivity(): Boolean {
        // No forced connection on auth token deeplinks
        return !DeeplinkUtils.isDeeplinkAuthToken(intent = intent, context = this)
    }

    override fun createPresenter(): Mvp.IPresenter<*>? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // As task root, the activity shows an opaque theme with a visible loader; otherwise a
        // transparent theme keeps the screen underneath visible. The theme is set before
        // super.onCreate so the window uses it.
        if(isTaskRoot) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_single_fragment_with_loader_and_error)
            findViewById<LoaderView>(R.id.progress_bar).visibility = View.VISIBLE
        } else {
            setTheme(R.style.Theme_Transparent)
            super.onCreate(savedInstanceState)
        }
        appUpdateManager = AppUpdateManager(this, "5.6.5")
        DatasourceFactory.loginDatasource(this).registerApplication(false)
    }

    override fun onStart() {
        super.onStart()
        redirectToNextActivity(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        redirectToNextActivity(intent)
    }

    /**
     * Order matters: a pending migration wins over everything, so even an auth-token link goes to
     * AppUpdateActivity first. Each forwarded intent copies data and extras so the next screen
     * gets the same link.
     */
    private fun redirectToNextActivity(intent: Intent?) {
        // check if user needs to update app to complete data migration
        if (appUpdateManager?.isDataMigrationNeeded() == true) {
            val appUpdateIntent = AppUpdateActivity.getStartingIntent(this)
            appUpdateIntent.data = intent?.data
            intent?.extras?.let {
                appUpdateIntent.putExtras(it)
            }
            startActivity(appUpdateIntent)
            finish()
        } else if(DeeplinkUtils.isDeeplinkAuthToken(intent = intent, context = this)){
            var authTokenIntent = Intent(this, AuthTokenFromDeeplinkActivity::class.java)
            authTokenIntent.data = intent?.data
            intent?.extras?.let {
                authTokenIntent.putExtras(it)
            }
            startActivity(authTokenIntent)
            finish()
        }else {
            redirectToMainActivity(intent)
        }
    }

    private fun redirectToMainActivity(intent: Intent?) {
        checkComingFromFentenoDeeplink()
        // In this case MainActivity is restarted and this activity finishes; otherwise the link is
        // processed on top of the existing stack.
        if (DeeplinkUtils.canRedirectToOtherTab(intent) || isTaskRoot) {
            doRedirectToMainActivity(intent)
            finish()
            return
        }
        pendingDeeplink = intent?.dataString
        // The return value says whether the link was handled at once; the callback instead starts
        // a synchronization for the link's data string, or finishes when the intent has none.
        val hasHandleDeeplink = DeeplinkUtils.processDeeplinkForActivity(intent, this,
            onDeeplinkContentNotAvailable = {
                Timber.w("onDeeplinkContentNotAvailable")
                pendingDeeplink = intent?.dataString
                // Without a deeplink there is nothing to synchronize for
                pendingDeeplink?.let {
                    forceForegroundSynchronizationForDeeplink(it)
                } ?: run {
                    finish()
                }

        })
        if (hasHandleDeeplink) {
            // Deeplink handled immediately: no synchronization needed
            finish()
        }
    }



    /**
     * The type comes from substring checks on the URL: a link containing the myfuturebox,
     * sponsorinfos or event path segment syncs as SYNCHRO_TYPE_BUSINESS, and any other link as
     * SYNCHRO_TYPE_EDITO.
     */
    private fun forceForegroundSynchronizationForDeeplink(pendingDeeplink: String){

        val deeplinkType : SynchronizationType

        if(pendingDeeplink.contains(getString(R.string.app_deeplink_myfuturebox_path_segment))){
            deeplinkType = SynchronizationType.SYNCHRO_TYPE_BUSINESS
        }else if(pendingDeeplink.contains(getString(R.string.app_deeplink_sponsorinfos_path_segment))){
            deeplinkType = SynchronizationType.SYNCHRO_TYPE_BUSINESS
        }else if(pendingDeeplink.contains(getString(R.string.app_deeplink_event_path_segment))){
            deeplinkType = SynchronizationType.SYNCHRO_TYPE_BUSINESS
        }else{
            deeplinkType = SynchronizationType.SYNCHRO_TYPE_EDITO
        }

        this.displaySynchronizationDialog()
        // Passing this as the callback routes progress, completion and failure to the overrides
        // below, which hide the dialog shown above.
        DatasourceFactory.getAppSynchronizationService(this).startPartialSynchronization(deeplinkType,DatasourceFactory.libraryBookManager(this).getUserContentToSync(), this )
    }

    override fun onSynchronizationProgressChanged(progressPercentage: Int) {
        this.displaySynchronizationDialogProgress(progressPercentage)
    }

    override fun onSynchronizationCompleted() {
        this.hideSynchronizationDialog()
        if(!pendingDeeplink.isNullOrEmpty()) {
            this.launchUrlIntent(pendingDeeplink?:"")
        }
        finish()
    }

    /**
     * On failure the link is dropped: the dialog closes and the activity finishes without opening
     * it.
     */
    override fun onSynchronizationFailed(error: Error?) {
        this.hideSynchronizationDialog()
        finish()
    }

    private fun doRedirectToMainActivity(intent: Intent?) {
        val mainIntent = MainActivity.getHomeStartingIntent(this)
        // NEW_TASK with CLEAR_TASK discards the existing task, so MainActivity becomes the new
        // root.
        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        mainIntent.data = intent?.data
        intent?.extras?.let {
            mainIntent.putExtras(it)
        }
        startActivity(mainIntent)
    }

    /**
     * Reads the activity's own intent. When its URL contains the fenteno segment between slashes,
     * the host followed by a slash is cut out and the rest goes to handlePurchaseDeeplink. Any
     * exception is logged and swallowed, so redirection still proceeds.
     */
    private fun checkComingFromFentenoDeeplink() {
        intent?.let {intent ->
            intent.data?.let { deeplinkUrl ->
                try {
                    if(deeplinkUrl.toString().contains("/${getString(R.string.app_deeplink_fenteno_path_segment)}/")) {

                        var newUrl: String = deeplinkUrl.toString().replace("${getString(R.string.app_deeplink_host)}/","")
                        DatasourceFactory.nomadPlusManager(this).handlePurchaseDeeplink(newUrl)
                    }
                } catch (e : Exception){
                    Timber.e("Error Purchase deeplink")
                }
            }
        }
    }
}
