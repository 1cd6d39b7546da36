/*
 * Hosts the screen that signs a user in from an auth-token deeplink. It shows the welcome fragment
 * under a loader, pulls the token from the intent's data URI and hands it to AuthTokenPresenter.
 * The presenter then calls back through the IView methods to show progress, open the main screen
 * or show an error dialog. The deeplink is handled in onStart and again in onNewIntent, so every
 * start or new link reruns the presenter's decision.
 */
package com.jaldevan.balthazar.android.ui.login.authToken

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment
import com.jaldevan.balthazar.android.ui.core.views.LoaderView
import com.jaldevan.balthazar.android.utils.ErrorUtils
import com.jaldevan.balthazar.android.utils.FlavorUtils
import com.jaldevan.balthazar.android.utils.IntentUtils
import timber.log.Timber

class AuthTokenFromDeeplinkActivity : BaseMvpActivity<AuthTokenFromDeeplinkMvp.IPresenter>(), AuthTokenFromDeeplinkMvp.IView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must contain fragment_container and progress_bar, because onStart and
        // toggleProgress look both up by id.
        setContentView(R.layout.activity_single_fragment_with_loader_and_error)
    }

    override fun createPresenter(): AuthTokenFromDeeplinkMvp.IPresenter {
        val loginDatasource = DatasourceFactory.loginDatasource(this)
        val userSessionManager = DatasourceFactory.getUserSessionManager(this)
        val nomadPlusManager = DatasourceFactory.nomadPlusManager(this)
        return AuthTokenPresenter(loginDatasource, userSessionManager, nomadPlusManager)
    }

    override fun onStart() {
        super.onStart()
        // commitAllowingStateLoss lets the fragment swap go through even after the state has been
        // saved, at the cost of losing the swap if that saved state is later restored.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, FlavorUtils.getWelcomeFragment(this))
                .commitAllowingStateLoss()
        handleDeeplink(intent)
    }

    /**
     * The activity may be reused for a new deeplink, so the new intent is processed as well and
     * kept as the activity's intent, which later starts read.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleDeeplink(intent)
    }

    private fun handleDeeplink(intent: Intent?) {
        // When no presenter is attached the call is skipped. The data URI and the segment string
        // go to IntentUtils, and its result, possibly null, is the token passed on.
        presenter?.processDeeplink(IntentUtils.getIdFromDeeplinkUri(intent?.data, getString(R.string.app_deeplink_auth_token_segment)))
    }

    override fun isConnectedActivity(): Boolean {
        return false
    }

    override fun toggleProgress(isLoading: Boolean) {
        val loader = findViewById<LoaderView>(R.id.progress_bar)
        loader.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    override fun redirectToMainScreen() {
        launchMainScreenAsNewNavigation()
        // finish removes this activity, so back navigation from the main screen does not return to
        // the token screen.
        finish()
    }

    override fun displayTokenError(error: Error?) {
        val errorMessage = ErrorUtils.getErrorMessage(this, error)

        val dialog = BigDialogFragment.newInstance(getString(R.string.common_errorView_title_text),
                errorMessage, getString(R.string.common_alert_OkButton_text), null, R.layout.dialog_simple)
        try {
            dialog.show(supportFragmentManager, "dialog_error")
        } catch (e: Exception) {
            Timber.e("Could not display error dialog")
        }
    }
}
