/*
 * Home screen that builds MainPresenter from the datasource factory and acts as its view. onCreate
 * binds the layout, sends toolbar, avatar and bottom-bar taps to the presenter, and starts it with
 * autoLog or setupScreen. The presenter answers through the IView methods: giving the tabs,
 * swapping the menu fragment, showing synchronization progress and dialogs, and opening other
 * screens. A tab or deeplink asked for by an intent waits in a field until setTabItems has run or
 * a synchronization has finished. Hosted fragments call the IMainActivity methods for the toolbar,
 * the tab layout and fragments stacked on the back stack.
 */
package com.jaldevan.balthazar.android.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.jaldevan.balthazar.android.ForegroundLifecycleCallback
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.SharedBundle
import com.jaldevan.balthazar.android.core.AppUpdateManager
import com.jaldevan.balthazar.android.core.analytics.DeviceDataManager
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.form.Form
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusAfterPurchaseEvent
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationType
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils
import com.jaldevan.balthazar.android.ui.AppUpdateActivity
import com.jaldevan.balthazar.android.ui.SimpleFragmentActivity
import com.jaldevan.balthazar.android.ui.ads.interstitial.InterstitialAdActivity
import com.jaldevan.balthazar.android.ui.ads.interstitial.InterstitialVideoActivity
import com.jaldevan.balthazar.android.ui.core.SharingType
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.core.views.bottombar.BottomBar
import com.jaldevan.balthazar.android.ui.core.views.bottombar.BottomBarTab
import com.jaldevan.balthazar.android.ui.core.views.bottombar.OnTabClickListener
import com.jaldevan.balthazar.android.ui.login.LoginActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.freeLibrary.NomadPlusFreeLibraryActivity
import com.jaldevan.balthazar.android.ui.main.partners.details.contact.editInfo.EditPersonalInfoActivity
import com.jaldevan.balthazar.android.ui.main.partners.details.contact.editInfo.EditProfilingStepActivity
import com.jaldevan.balthazar.android.ui.main.partners.details.contact.editInfo.RefreshProfilingHelper
import com.jaldevan.balthazar.android.ui.main.partners.schoolBasket.SchoolBasketActivity
import com.jaldevan.balthazar.android.ui.main.synchronizationError.noContent.BookNoContentErrorFragment
import com.jaldevan.balthazar.android.ui.profile.edit.intro.EditUserDisplayNameAndAvatarDialogFragment
import com.jaldevan.balthazar.android.ui.profile.menu.ProfileAndSecondaryMenuActivity
import com.jaldevan.balthazar.android.utils.ConnectivityUtils
import com.jaldevan.balthazar.android.utils.ErrorUtils
import com.jaldevan.balthazar.android.utils.FlavorUtils
import com.jaldevan.balthazar.android.utils.IntentUtils
import com.jaldevan.balthazar.android.utils.TabletUtils
import timber.log.Timber

/**
 * Home screen: bottom tabs of the menu categories, each showing its main fragment, a toolbar with an
 * optional tab layout, and the synchronization, popin and deeplink handling the presenter drives.
 */
@Suppress("EXPOSED_SUPER_CLASS", "EXPOSED_FUNCTION_RETURN_TYPE")
class MainActivity : BaseMvpActivity<MainMvp.IPresenter>(), MainMvp.IView, IMainActivity, ForegroundLifecycleCallback.Listener {

    companion object {
        private const val EXTRA_AUTO_LOGIN = "EXTRA_AUTO_LOGIN"
        private const val EXTRA_TAB_CONTENT_TYPE = "EXTRA_TAB_CONTENT_TYPE"
        private const val EXTRA_FREE_LIBRARY_PICKED = "EXTRA_FREE_LIBRARY_PICKED"

        @JvmStatic
        fun getHomeStartingIntent(context: Context?): Intent = Intent(context, MainActivity::class.java)

        /**
         * Clears the task, so the home screen becomes its only activity and backing out of it
         * leaves the app.
         */
        @JvmStatic
        fun getHomeStartingIntentAsNewNavigation(context: Context?): Intent =
                getHomeStartingIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        /**
         * The extra makes isConnectedActivity return false and makes onCreate call autoLog instead
         * of setupScreen, until onAutoLogged removes it.
         */
        @JvmStatic
        fun getHomeStartingIntentForAutoLogin(context: Context?): Intent =
                getHomeStartingIntentAsNewNavigation(context).putExtra(EXTRA_AUTO_LOGIN, true)

        /** Brings back the running home screen, if any, on the tab of this content type. */
        @JvmStatic
        fun getHomeStartingIntentToTab(context: Context?, contentType: ContentType): Intent =
                getHomeStartingIntent(context).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra(EXTRA_TAB_CONTENT_TYPE, contentType)

        /**
         * After the usual setup, onCreate then tells the presenter that the free library book was
         * downloaded.
         */
        @JvmStatic
        fun getHomeStartingIntentAsNewNavigationAfterFreeLibraryPicked(context: Context?): Intent =
                getHomeStartingIntentAsNewNavigation(context).putExtra(EXTRA_FREE_LIBRARY_PICKED, true)
    }

    @BindView(R.id.app_bar_layout) lateinit var appBarLayout: AppBarLayout
    @BindView(R.id.mainscreen_toolbar_title_textview) lateinit var screenToolbarTextView: TextView
    @BindView(R.id.mainscreen_tablayout) lateinit var screenTabLayout: TabLayout
    @BindView(R.id.mainscreen_bottombar) lateinit var screenBottomBar: BottomBar
    @BindView(com.jaldevan.fonctionpublique.R.id.icon_user) lateinit var imgAvatar: ImageView

    /**
     * Copy of the last deeplink intent, waiting for the tabs or for a synchronization;
     * processPendingDeeplink empties it and puts it back once for a retry.
     */
    private var pendingDeeplinkIntent: Intent? = null
    /**
     * Tab asked for by EXTRA_TAB_CONTENT_TYPE; it is selected once the tabs exist and cleared
     * before use, so it applies a single time.
     */
    private var pendingTabContentType: ContentType? = null
    /**
     * Lets each kept deeplink ask for one synchronization only; it is reset whenever
     * keepPendingNavigation keeps a new deeplink.
     */
    private var deeplinkSyncRetried = false
    /**
     * Set by the foreground callback and consumed by the next onResume, so
     * onActivityResumedFromBackground runs once per return to the foreground.
     */
    private var cameBackToForeground = false

    // BaseMvpActivity sets the intent to null once a push's web page is opened
    override fun isConnectedActivity(): Boolean = intent?.getBooleanExtra(EXTRA_AUTO_LOGIN, false) != true

    override fun createPresenter(): MainMvp.IPresenter {
        // Datasources get the application context; only the tablet check uses the activity. School
        // acceptance is on when the resource flag is set or FlavorUtils.isAppTestsConcours()
        // holds.
        val context = applicationContext
        val sharedPreferencesUtils = SharedPreferencesUtils.getInstance(context)
        return MainPresenter(DatasourceFactory.getAppSynchronizationService(context),
                DatasourceFactory.getDynamicSynchronizationService(context),
                DatasourceFactory.getUserSessionManager(context),
                DatasourceFactory.loginDatasource(context),
                DatasourceFactory.familyManager(context),
                DatasourceFactory.nomadPlusManager(context),
                DatasourceFactory.libraryBookContentDatasource(context),
                DatasourceFactory.libraryBookManager(context),
                DatasourceFactory.contentProgressionManager(context),
                DatasourceFactory.businessDataSource(context),
                DatasourceFactory.analyticsManager(context),
                DatasourceFactory.appEventsManager(context),
                DatasourceFactory.adsManager(context),
                sharedPreferencesUtils,
                DatasourceFactory.appMenuBuilder(context),
                AppUpdateManager(context, "5.6.5"),
                DatasourceFactory.contentDatasource(context),
                DatasourceFactory.counterManager(context),
                DeviceDataManager(context),
                resources.getBoolean(R.bool.isSchoolAcceptanceEnabled) || FlavorUtils.isAppTestsConcours(),
                TabletUtils.isTablet(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super.onCreate may already have finished the activity; then no layout, listener or
        // presenter call is made.
        if (isFinishing) {
            return
        }
        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)

        val toolbar = findViewById<Toolbar>(R.id.activity_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The toolbar arrow goes through onBackPressed, so it pops a stacked fragment before
        // anything leaves the screen.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        imgAvatar.setOnClickListener { presenter?.onAvatarClicked() }
        screenBottomBar.setOnTabClickListener(object : OnTabClickListener {
            override fun onTabSelected(position: Int) {
                presenter?.onTabSelected(position)
            }

            override fun onTabReSelected(position: Int) {
                presenter?.onTabReSelected(position)
            }
        })
        // An emptied back stack means the menu fragment is on screen again, so the arrow is hidden
        // and the avatar comes back.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) {
                setDisplayUpArrow(false)
            }
        }
        // Removed again in onDestroy; its callbacks set cameBackToForeground.
        ForegroundLifecycleCallback.get(application).addListener(this)

        // Kept before the presenter starts, so the post in setTabItems finds the tab and the
        // deeplink.
        keepPendingNavigation(intent)
        if (intent.getBooleanExtra(EXTRA_AUTO_LOGIN, false)) {
            presenter?.autoLog()
        } else {
            // The presenter is told whether the launch intent carries a deeplink.
            presenter?.setupScreen(intent.data != null, getString(R.string.appMenu), resources.getBoolean(R.bool.isNomadPlusLibraryBookDemoEnabled))
        }
        if (intent.getBooleanExtra(EXTRA_FREE_LIBRARY_PICKED, false)) {
            presenter?.onFreeLibraryBookDownloaded()
        }
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, the running screen receives the intent here instead of a new
     * instance being created. Its tabs already exist, so the asked tab is selected and the
     * deeplink processed at once.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        keepPendingNavigation(intent)
        pendingTabContentType?.let {
            pendingTabContentType = null
            presenter?.selectMainBottomTab(it)
        }
        processPendingDeeplink()
    }

    override fun onStart() {
        super.onStart()
        presenter?.onActivityStart()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onActivityResumed()
        // A resume that follows a return to the foreground also calls
        // onActivityResumedFromBackground, after the usual onActivityResumed.
        if (cameBackToForeground) {
            cameBackToForeground = false
            presenter?.onActivityResumedFromBackground()
        }
    }

    override fun onDestroy() {
        ForegroundLifecycleCallback.get(application).removeListener(this)
        super.onDestroy()
    }

    override fun onBecameForeground() {
        cameBackToForeground = true
    }

    override fun onBecameBackground() {
    }

    override fun onBackPressed() {
        // A stacked fragment is popped first; only an empty stack lets the default behaviour close
        // the screen.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * A deeplink or a tab asked by intent is kept until the menu tabs exist; a refresh parameter
     * first asks the presenter for the matching synchronization.
     */
    private fun keepPendingNavigation(intent: Intent?) {
        (intent?.getSerializableExtra(EXTRA_TAB_CONTENT_TYPE) as? ContentType)?.let { pendingTabContentType = it }
        // An intent without data only updates the tab; a deeplink kept earlier stays pending.
        if (intent?.data == null) {
            return
        }
        // When a refresh is asked for, the pair's second value becomes the deeplink's data and its
        // first is the synchronization type the presenter forces. Processing does not wait for
        // that synchronization: onNewIntent and the post in setTabItems process the deeplink as
        // soon as they run. setSynchronizationFinishedSuccess processes it if it is still pending.
        val refresh = DeeplinkUtils.checkParamRefreshAll(intent)
        // the push's web page is opened once, by BaseMvpActivity on resume, not again with the deeplink
        pendingDeeplinkIntent = Intent(intent).apply { removeExtra("BATCH_URL_FOR_WEBVIEW") }
        deeplinkSyncRetried = false
        if (refresh != null) {
            pendingDeeplinkIntent!!.data = Uri.parse(refresh.second)
            presenter?.forceForegroundSynchronizationForDeeplink(refresh.first)
        }
    }

    // ---------------------------------------------------------------------------------------------
    // MainMvp.IView
    // ---------------------------------------------------------------------------------------------

    override fun getContext(): Context = this

    override fun setTabItems(vararg tabItems: BottomBarTab) {
        screenBottomBar.setTabs(*tabItems)
        // The presenter picks its tab right after this call, so a tab or deeplink asked by intent
        // is applied after it.
        screenBottomBar.post {
            pendingTabContentType?.let {
                pendingTabContentType = null
                presenter?.selectMainBottomTab(it)
            }
            processPendingDeeplink()
        }
    }

    override fun selectBottomTab(position: Int) {
        screenBottomBar.selectTabAtPosition(position)
    }

    /**
     * The new tab starts with no sub tabs and no up arrow.
     */
    override fun onTabSelectionChanged(contentType: ContentType?) {
        clearTabLayout()
        setDisplayUpArrow(false)
    }

    override fun toggleTabBadgeVisiblity(tabName: String?, visible: Boolean) {
        screenBottomBar.toggleBadgeForTab(tabName, visible)
    }

    override fun replaceMenuContentFragment(fragment: AbstractMainFragment<out Mvp.IPresenter<out Mvp.IView>>) {
        // Popping with a null name and INCLUSIVE empties the whole back stack, so pages stacked
        // over the previous menu fragment are dropped too.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // commitAllowingStateLoss lets the swap run even after the state is saved; the change is
        // then lost if the activity is restored.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss()
    }

    override fun displaySynchronizationDialog() {
        super.displaySynchronizationDialog()
    }

    override fun hideSynchronizationDialog() {
        super.hideSynchronizationDialog()
    }

    override fun setSynchronizationDialogProgress(progressPercentage: Int) {
        displaySynchronizationDialogProgress(progressPercentage)
    }

    override fun setSynchronizationFinishedSuccess() {
        // Synchronization success is also when a deeplink waiting for its content, or for a
        // refresh, gets processed.
        hideSynchronizationDialog()
        processPendingDeeplink()
    }

    override fun displayForcedSynchroError(error: Error?) {
        displayErrorDialog(error)
    }

    override fun displayErrorDialog(error: Error?) {
        // show commits a fragment transaction, which throws once the activity state is saved; the
        // dialog is then dropped and only logged.
        try {
            SimpleDialogFragment.newInstance(ErrorUtils.getErrorMessage(this, error)).show(supportFragmentManager, "SimpleDialogFragment")
        } catch (e: Exception) {
            Timber.e("Could not display error dialog")
        }
    }

    override fun launchForceRefreshProfilingAfter409() {
        startActivity(LoginActivity.getForceRefreshProfilingStartingIntent(this))
    }

    override fun isDeviceOnline(): Boolean = ConnectivityUtils.isOnline(this)

    override fun displayInterstitial(nativeCustomFormatAd: NativeCustomFormatAd?) {
        startActivity(InterstitialAdActivity.getInterstitialAdStartingIntent(this))
    }

    override fun displayInterstitialVideo(videoUrl: String?) {
        startActivity(InterstitialVideoActivity.getInterstitialIntroVideoStartingIntent(this))
    }

    override fun showRGPDDialog() {
        val dialog = BigDialogFragment.newInstance(getString(R.string.rgpdProfilingDialog_title_text),
                getString(R.string.rgpdProfilingDialog_message_text),
                getString(R.string.rgpdProfilingDialog_ok_button_text),
                getString(R.string.rgpdProfilingDialog_cancel_button_text))
        // Either button dismisses the dialog; only the positive one opens the personal info
        // editor.
        dialog.setListener(object : BigDialogFragment.BigDialogFragmentListener {
            override fun onPositiveButtonClicked(isCheckboxChecked: Boolean) {
                dialog.dismissAllowingStateLoss()
                startActivity(EditPersonalInfoActivity.getStartingIntent(this@MainActivity))
            }

            override fun onNegativeButtonClicked(isCheckboxChecked: Boolean) {
                dialog.dismissAllowingStateLoss()
            }
        })
        // Same guard as in displayErrorDialog, against showing after the state is saved.
        try {
            dialog.show(supportFragmentManager, "dialog_rgpd")
        } catch (e: Exception) {
            Timber.e("Could not show RGPD Dialog")
        }
    }

    override fun showLibraryBookNoContentError() {
        replaceMenuContentFragment(BookNoContentErrorFragment.newInstance(false))
    }

    override fun showSignupAndProfilingForm() {
        startActivity(SimpleFragmentActivity.getStartingIntent(this, getString(R.string.lateSignUpScreen_navbar_title)))
    }

    override fun launchAppUpdatePage() {
        startActivity(AppUpdateActivity.getStartingIntent(this))
        // finish keeps back from returning from the update page to the home screen.
        finish()
    }

    override fun openSecondaryMenuPage() {
        startActivity(ProfileAndSecondaryMenuActivity.getStartingIntent(this))
    }

    /**
     * Content that is not on the device yet asks the presenter for a synchronization, after which
     * the same deeplink is tried once more.
     */
    override fun processPendingDeeplink() {
        val deeplinkIntent = pendingDeeplinkIntent ?: return
        // Cleared before processing, so a nested call finds nothing to redo; the callback below
        // puts it back for the retry.
        pendingDeeplinkIntent = null
        // The activity's intent becomes the deeplink, so later reads of intent, such as
        // isConnectedActivity, see its extras.
        intent = deeplinkIntent
        DeeplinkUtils.processDeeplinkForActivity(deeplinkIntent, this) { deeplinkUri ->
            if (deeplinkSyncRetried) {
                return@processDeeplinkForActivity
            }
            deeplinkSyncRetried = true
            pendingDeeplinkIntent = deeplinkIntent
            // A link containing one of the three business path segments from the resources starts
            // a business synchronization; any other link starts an edito one.
            val synchroType = if (deeplinkUri.contains(getString(R.string.app_deeplink_myfuturebox_path_segment))
                    || deeplinkUri.contains(getString(R.string.app_deeplink_sponsorinfos_path_segment))
                    || deeplinkUri.contains(getString(R.string.app_deeplink_event_path_segment))) {
                SynchronizationType.SYNCHRO_TYPE_BUSINESS
            } else {
                SynchronizationType.SYNCHRO_TYPE_EDITO
            }
            // The category id comes from the kept intent's data. When
            // setSynchronizationFinishedSuccess is called, the re-queued deeplink is processed a
            // second time.
            presenter?.forceForegroundSynchronizationForContentId(synchroType.value, IntentUtils.getCategoryIdFromDeeplinkUri(this, deeplinkIntent.data))
        }
    }

    override fun launchProfilingScreenOnEmptyAppContent() {
        startActivity(LoginActivity.getForceRefreshProfilingStartingIntent(this))
    }

    override fun displayErrorViewOnEmptyAppContent(display: Boolean) {
        replaceMenuContentFragment(BookNoContentErrorFragment.newInstance(display))
    }

    override fun onAutoLogged() {
        // Once the extra is removed, isConnectedActivity returns true for this intent.
        intent.removeExtra(EXTRA_AUTO_LOGIN)
    }

    override fun displayMemberFieldNotSetDialog(form: Form?, fieldName: String?) {
        // The form travels through SharedBundle.tempForm rather than the intent. A fieldName of
        // "seekSchool" opens "seekSchoolStep"; any other value, null included, opens
        // "schoolInstitutStep".
        SharedBundle.tempForm = form
        val step = if ("seekSchool" == fieldName) "seekSchoolStep" else "schoolInstitutStep"
        startActivity(EditProfilingStepActivity.getStartingIntent(this, step, true))
    }

    override fun displayRefreshDisplayNameAndAvatarDialog() {
        try {
            EditUserDisplayNameAndAvatarDialogFragment.newInstance().show(supportFragmentManager, "EditUserDisplayNameAndAvatarDialogFragment")
        } catch (e: Exception) {
            Timber.e("Could not display avatar dialog")
        }
    }

    /**
     * A refresh of the whole profiling goes through the login screens; a single step opens its own
     * screen with the form already loaded.
     */
    override fun displayRefreshProfilingDialog(profilableForm: Form?) {
        val loginDatasource = DatasourceFactory.loginDatasource(this)
        if (UserProfileUtils.checkMustRefreshProfilingAll(loginDatasource)) {
            startActivity(LoginActivity.getForceRefreshProfilingStartingIntent(this))
            return
        }
        // No step to refresh means nothing is shown.
        val step = RefreshProfilingHelper.getRefreshProfilingStep(loginDatasource) ?: return
        SharedBundle.tempForm = profilableForm
        // The step's screen gets the inverse of whether the refresh is mandatory.
        startActivity(EditProfilingStepActivity.getStartingIntent(this, step, !RefreshProfilingHelper.isRefreshProfilingMandatory(loginDatasource)))
    }

    override fun displayNomadPlusAfterPurchaseError(event: NomadPlusAfterPurchaseEvent) {
        displayErrorDialog(event.error)
    }

    override fun displaySchoolBasket() {
        startActivity(SchoolBasketActivity.getStartingIntent(this))
    }

    override fun displayFreeLibraryBookPicker() {
        startActivity(NomadPlusFreeLibraryActivity.getStartingIntent(this))
        // finish removes the home screen from under the picker.
        finish()
    }

    // ---------------------------------------------------------------------------------------------
    // IMainActivity
    // ---------------------------------------------------------------------------------------------

    override fun onLogoutButtonClicked() {
        presenter?.onLogoutButtonClicked()
    }

    override fun onSubTabSelected(position: Int) {
        presenter?.onSubTabSelected(position)
    }

    override fun displayAppBarLayout(displayAppBarLayout: Boolean) {
        // GONE also frees the bar's space, unlike INVISIBLE.
        appBarLayout.visibility = if (displayAppBarLayout) View.VISIBLE else View.GONE
    }

    override fun setupToolbar(title: String?, displayBackButton: Boolean, viewPager: ViewPager?) {
        screenToolbarTextView.text = title
        setDisplayUpArrow(displayBackButton)
        // No pager means this page has no sub tabs.
        if (viewPager != null) setupTabLayout(viewPager) else clearTabLayout()
    }

    override fun setupSearchIcon(display: Boolean) {
    }

    override fun setupMoreMenuIcon(display: Boolean) {
    }

    override fun setDisplayUpArrow(displayBackButton: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(displayBackButton)
        // The avatar is shown exactly when the up arrow is not.
        imgAvatar.visibility = if (displayBackButton) View.GONE else View.VISIBLE
    }

    override fun replaceContentFragment(fragment: AbstractMainFragment<out Mvp.IPresenter<out Mvp.IView>>, addToBackStack: Boolean) {
        // Both shorter overloads pass no tag, so their back stack entries are unnamed.
        replaceContentFragment(fragment, null, addToBackStack, false)
    }

    override fun replaceContentFragment(fragment: AbstractMainFragment<out Mvp.IPresenter<out Mvp.IView>>, addToBackStack: Boolean, isSubPage: Boolean) {
        replaceContentFragment(fragment, null, addToBackStack, isSubPage)
    }

    /**
     * A sub page keeps the page it opens from below it and shows the up arrow.
     */
    override fun replaceContentFragment(fragment: AbstractMainFragment<out Mvp.IPresenter<out Mvp.IView>>, fragmentTag: String?, addToBackStack: Boolean, isSubPage: Boolean) {
        // Stacked pages share the menu fragment's container, and the tag also names the back stack
        // entry. Going back pops it, and an emptied stack hides the arrow again through the
        // listener set in onCreate.
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, fragmentTag)
        if (addToBackStack) {
            transaction.addToBackStack(fragmentTag)
        }
        transaction.commitAllowingStateLoss()
        if (isSubPage) {
            setDisplayUpArrow(true)
        }
    }

    override fun retrySynchronization() {
        presenter?.retrySynchronization()
    }

    override fun displayShareApplicationDialog() {
        val sharingType = if (DatasourceFactory.getUserSessionManager(this).isParentAccessType) SharingType.APPLICATION_AS_PARENT else SharingType.APPLICATION
        displayShareDialog(sharingType, null)
    }

    // ---------------------------------------------------------------------------------------------
    // Called by the hosted fragments
    // ---------------------------------------------------------------------------------------------

    fun selectMainBottomTab(contentType: ContentType) {
        presenter?.selectMainBottomTab(contentType)
    }

    fun selectMainBottomTab(contentType: ContentType, position: Int) {
        presenter?.selectMainBottomTab(contentType, position)
    }

    fun selectSecondContentBottomTab() {
        presenter?.selectSecondContentBottomTab()
    }

    fun loadInterstitial() {
        presenter?.loadInterstitialAdAsync(false)
    }

    fun setupTabLayout(viewPager: ViewPager?) {
        if (viewPager == null) {
            clearTabLayout()
            return
        }
        // setupWithViewPager fills the tabs from the pager adapter's page titles and keeps tabs
        // and pages in step.
        screenTabLayout.setupWithViewPager(viewPager)
        screenTabLayout.visibility = View.VISIBLE
    }

    fun clearTabLayout() {
        // Unlinking the pager first detaches its listeners, so the removed tabs stay gone while
        // the pager keeps changing.
        screenTabLayout.setupWithViewPager(null)
        screenTabLayout.removeAllTabs()
        screenTabLayout.visibility = View.GONE
    }
}
