/*
 * Hosts a library screen in one fragment container, with a progress bar and an error view, and
 * lets its presenter do the loading. onCreate sets up the toolbar and asks the presenter for the
 * library. The presenter answers through displayFreeLibrary or displayError. Back navigation pops
 * the fragment back stack first; at the root it asks the user to confirm logout, and a
 * confirmation goes back to the presenter through the request code. The activity also implements
 * IMainActivity and ISynchronizationView, so hosted fragments can swap content and drive a
 * synchronization dialog, which is tracked by its fragment tag.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.freeLibrary

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragmentListener
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.debug.DebugModeManager
import com.jaldevan.balthazar.android.ui.debug.DebugOptionsActivity
import com.jaldevan.balthazar.android.ui.login.welcome.WelcomeActivity
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.IMainActivity
import com.jaldevan.balthazar.android.ui.main.ISynchronizationView
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.NomadPlusLibraryFragment
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.NomadPlusLibraryBoxContentFragment
import com.jaldevan.balthazar.android.ui.main.synchronization.SynchronizationProgressDialogFragment
import com.jaldevan.balthazar.android.utils.FlavorUtils
import kotlinx.android.synthetic.main.activity_single_fragment_with_loader_and_error.*
import timber.log.Timber

class NomadPlusFreeLibraryActivity :
    BaseMvpActivity<NomadPlusFreeLibraryMvp.IPresenter>(),
    NomadPlusFreeLibraryMvp.IView,
    SimpleDialogFragmentListener,
    IMainActivity,
    ISynchronizationView {

    companion object {
        /**
         * Passed to the logout warning dialog and checked again in onPositiveButtonClicked, so
         * only that dialog's confirmation triggers logout.
         */
        private const val REQUEST_CODE_LOGOUT = 20

        fun getStartingIntent(context: Context): Intent {
            return Intent(context, NomadPlusFreeLibraryActivity::class.java)
        }
    }

    /**
     * Each dependency comes from DatasourceFactory with this activity as the context, and the
     * presenter receives all four through its constructor.
     */
    override fun createPresenter(): NomadPlusFreeLibraryMvp.IPresenter {
        val analyticsManager = DatasourceFactory.analyticsManager(this)
        val networkManager = DatasourceFactory.getNetworkManager(this)
        val contentDatasource = DatasourceFactory.contentDatasource(this)
        val loginDatasource = DatasourceFactory.loginDatasource(this)
        return NomadPlusFreeLibraryPresenter(analyticsManager, networkManager, contentDatasource, loginDatasource)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment_with_loader_and_error)

        setSupportActionBar(activity_toolbar)
        // Left padding becomes 0 and right padding becomes the big navigation icon dimension,
        // while the top and bottom keep their current values.
        activity_toolbar.setPadding(
            0,
            activity_toolbar.paddingTop,
            resources.getDimensionPixelSize(R.dimen.toolbar_navigation_icon_big),
            activity_toolbar.paddingBottom
        )
        // The navigation icon acts like the back button, so it either pops a fragment or opens the
        // logout warning.
        activity_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        activity_toolbar.setNavigationIcon(R.drawable.ic_power_settings_new_white_24dp)

        // With at least one back stack entry the up arrow is shown. At the root it is hidden, and
        // the power icon is set again because turning off home-as-up also clears the toolbar's
        // navigation icon.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setDisplayShowHomeEnabled(true)
            } else {
                supportActionBar?.setDisplayHomeAsUpEnabled(false)
                supportActionBar?.setDisplayShowHomeEnabled(false)
                activity_toolbar.setNavigationIcon(R.drawable.ic_power_settings_new_white_24dp)
            }
        }

        // This runs on every onCreate, including recreation, so the library is fetched again each
        // time.
        presenter?.loadFreeLibrary()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The settings menu is inflated only when debug mode is allowed. Returning true either way
        // still lets the menu be created.
        if (DebugModeManager.getInstance(this).isDebugModeAllowed()) {
            menuInflater.inflate(R.menu.menu_settings, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_settings) {
            DebugOptionsActivity.start(this)
            return false
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Entries added through internalReplaceContentFragment are popped one at a time. Only an
        // empty back stack leads to the logout warning.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            displayLogoutWarningDialog()
        }
    }

    /*
    ** NomadPlusFreeLibraryMvp.IView
    */

    override fun displayFreeLibrary(rootBox: LibraryBox) {
        // Hides an error left over from an earlier failed load, for example after a successful
        // retry.
        content_error_view.visibility = View.GONE
        // In the school flavor a generic library fragment is shown and rootBox is used only to
        // decide success, with a fixed title string. Other flavors show the root box's contents
        // and use its title. Neither transaction goes on the back stack, so pressing back here
        // leads to the logout warning.
        if (FlavorUtils.isAppNomadSchool()) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, NomadPlusLibraryFragment.newInstance())
                .commitAllowingStateLoss()

            setupToolbar(getString(R.string.tab_nomadplus_title), true, null)
        } else {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, NomadPlusLibraryBoxContentFragment.newInstance(rootBox))
                .commitAllowingStateLoss()

            setupToolbar(rootBox.title, true, null)
        }
    }

    override fun toggleProgressBar(show: Boolean) {
        if (show) {
            progress_bar.visibility = View.VISIBLE
        } else {
            progress_bar.visibility = View.GONE
        }
    }

    /**
     * The error argument is not read: every failure shows the same no-result title, text and icon.
     * Retry calls loadFreeLibrary again, which shows the progress bar again.
     */
    override fun displayError(error: Error?) {
        content_error_view.setErrorIcon(R.drawable.sad)
        content_error_view.setErrorButtonListener(this.getString(R.string.common_alert_retryButton_text)) {
            presenter?.loadFreeLibrary()
        }
        content_error_view.setErrorTitle(this.getString(R.string.nomadplus_library_noResult_title_text))
        content_error_view.setErrorText(this.getString(R.string.nomadplus_library_noResult_description_text))
        content_error_view.visibility = View.VISIBLE
    }

    /*
    ** IMainActivity
    */

    override fun isConnectedActivity(): Boolean {
        return true
    }

    /**
     * Only the title text is applied. The up arrow is controlled by the back stack listener in
     * onCreate.
     */
    override fun setupToolbar(toolbarTitle: String?, displayUpArrow: Boolean, tabLayoutViewPager: ViewPager?) {
        activity_toolbar_title.text = toolbarTitle
    }

    /**
     * This and the other empty IMainActivity and ISynchronizationView overrides below do nothing
     * in this activity.
     */
    override fun displayAppBarLayout(show: Boolean) {
    }

    override fun setDisplayUpArrow(displayUpArrow: Boolean) {
    }

    override fun setupSearchIcon(allowed: Boolean) {
    }

    override fun setupMoreMenuIcon(allowed: Boolean) {
    }

    override fun onLogoutButtonClicked() {
    }

    /**
     * The dialog has no title, offers yes and cancel buttons, and carries REQUEST_CODE_LOGOUT so
     * the yes button can be told apart in onPositiveButtonClicked.
     */
    private fun displayLogoutWarningDialog() {
        SimpleDialogFragment.newInstance(
            null,
            this.getString(R.string.profileUserScreen_logout_warning_popup_message),
            this.getString(R.string.common_alert_yesButton_text),
            this.getString(R.string.common_alert_cancelButton_text),
            REQUEST_CODE_LOGOUT
        ).show(supportFragmentManager, "SimpleDialogFragment")
    }

    /**
     * fragmentTag is used only as the back stack entry name, and only when addToBackStack is true.
     * The fragment itself is replaced without a tag. Adding an entry fires the back stack
     * listener, which shows the up arrow.
     */
    private fun internalReplaceContentFragment(fragment: AbstractMainFragment<out Mvp.IPresenter<out Mvp.IView>>, fragmentTag: String?, addToBackStack: Boolean, resetBackStack: Boolean = false) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(fragmentTag)
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * All replaceContentFragment overloads delegate to internalReplaceContentFragment.
     */
    override fun replaceContentFragment(fragment: AbstractMainFragment<out Mvp.IPresenter<out Mvp.IView>>, addToBackStack: Boolean) {
        internalReplaceContentFragment(fragment, null, addToBackStack)
    }

    override fun replaceContentFragment(fragment: AbstractMainFragment<out Mvp.IPresenter<out Mvp.IView>>, addToBackStack: Boolean, displayBackArrow: Boolean) {
        internalReplaceContentFragment(fragment, null, addToBackStack)
    }

    override fun replaceContentFragment(fragment: AbstractMainFragment<out Mvp.IPresenter<out Mvp.IView>>, fragmentTag: String?, addToBackStack: Boolean, displayBackArrow: Boolean) {
        internalReplaceContentFragment(fragment, fragmentTag, addToBackStack)
    }

    override fun onPositiveButtonClicked(dialog: DialogInterface?, requestCode: Int?) {
        // A null code or any other code falls through to the base listener behaviour.
        if (requestCode != null && REQUEST_CODE_LOGOUT == requestCode) {
            presenter?.onConfirmLogoutWarningDialog()
        } else {
            super.onPositiveButtonClicked(dialog, requestCode)
        }
    }

    override fun onSubTabSelected(itemViewType: Int) {
    }

    /**
     * Called by the presenter after it logs out.
     */
    override fun launchWelcomeScreen() {
        WelcomeActivity.start(this, true)
    }

    override fun displaySynchronizationDialog() {
        try {
            // The tag lookup stops a second progress dialog from being stacked when this is called
            // repeatedly. The dialog cannot be cancelled by the user, so it stays until
            // hideSynchronizationDialog dismisses it.
            if (supportFragmentManager.findFragmentByTag("SynchronizationProgressDialogFragment") == null) {
                SynchronizationProgressDialogFragment.newInstance().apply {
                    isCancelable = false
                    show(supportFragmentManager, "SynchronizationProgressDialogFragment")
                }
            }
        } catch (e: Exception) {
            Timber.e("Could not display synchronization dialog")
        }
    }

    override fun hideSynchronizationDialog() {
        val dialogFragment = supportFragmentManager.findFragmentByTag("SynchronizationProgressDialogFragment")
        // The type check also covers a missing dialog, so calling this when nothing is shown does
        // nothing.
        if (dialogFragment is SynchronizationProgressDialogFragment) {
            dialogFragment.dismiss()
        }
    }

    override fun setSynchronizationDialogProgress(progressPercentage: Int) {
        val dialogFragment = supportFragmentManager.findFragmentByTag("SynchronizationProgressDialogFragment")
        // Progress updates are dropped when no dialog with this tag is currently shown.
        if (dialogFragment is SynchronizationProgressDialogFragment) {
            dialogFragment.setProgressPercentage(progressPercentage)
        }
    }

    override fun retrySynchronization() {
    }

    override fun displayShareApplicationDialog() {
    }

}
