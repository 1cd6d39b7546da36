/*
 * Builds a debug screen from one inflated layout. Once the view exists, onViewCreated fetches the
 * DebugModeManager and initDebugOptions wires each control, showing or hiding rows according to
 * FlavorUtils checks, the build type and the subscription manager. Checkbox toggles write either
 * to a private DEBUG_PREFS preferences file or to DebugModeManager, and each checkbox is then
 * seeded with its current value. Environment changes go through a spinner that ignores its first,
 * programmatic selection and then asks for a relaunch. The sync button opens a confirmation dialog
 * whose positive callback, delivered through SimpleDialogFragmentListener, invalidates both
 * synchronization services and restarts home navigation.
 */
package com.jaldevan.balthazar.android.ui.debug

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.setPadding
import androidx.fragment.app.Fragment
import com.batch.android.Batch
import com.jaldevan.balthazar.android.BaseApplication
import com.jaldevan.balthazar.android.BuildConfig
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorageModel
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusSubscriptionManager
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.ui.SimpleFragmentActivity
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragmentListener
import com.jaldevan.balthazar.android.ui.core.views.UnderlineTextView
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedButtonView
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedCheckboxView
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedSwitch
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedTextView
import com.jaldevan.balthazar.android.ui.login.LoginActivity
import com.jaldevan.balthazar.android.ui.login.welcome.WelcomeActivity
import com.jaldevan.balthazar.android.ui.main.MainActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.NomadPlusPurchaseActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.NomadPlusSubscriptionsManageActivity
import com.jaldevan.balthazar.android.ui.main.partners.schoolBasket.SchoolBasketActivity
import com.jaldevan.balthazar.android.utils.FlavorUtils
import com.jaldevan.balthazar.android.utils.IntentUtils

/**
 * Implements SimpleDialogFragmentListener so that the sync warning dialog, which targets this
 * fragment, can report its button clicks back here.
 */
class DebugLightFragment : Fragment(), SimpleDialogFragmentListener {

    /**
     * Assigned in onViewCreated before any control is wired. Reading it earlier would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var debugModeManager: DebugModeManager
    /**
     * Stays false until the spinner delivers its first onItemSelected callback. Only callbacks
     * after that one change the stored environment.
     */
    private var spinnerUrlInitialized: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
        ): View {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_debug_light, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()

        // Must run before initDebugOptions, because the spinner setup and several checkbox
        // listeners read debugModeManager.
        this.debugModeManager = DebugModeManager.getInstance(context)
        this.initDebugOptions(view)
    }

    ////////////////////////////////////////////////////
    //// DEBUG LIGHT OPTIONS
    ///////////////////////////////////////////////////

    private fun initDebugOptions(v: View) {
        // Lookups go through the fragment's view property, which is already set when onViewCreated
        // runs. For example, VERSION_NAME 3.2 with VERSION_CODE 45 displays "Version 3.2 (45)".
        view?.findViewById<TextView>(R.id.txt_build)?.text =
            "Version ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"

        // Fully offline flavors get no sync button, since there is nothing to synchronize.
        if (FlavorUtils.isFullOfflineApp()) {
            view?.findViewById<ThemedButtonView>(R.id.btn_sync)?.visibility = View.GONE
        } else {
            view?.findViewById<ThemedButtonView>(R.id.btn_sync)?.setOnClickListener {
                // The tap does not sync directly. It only opens the confirmation dialog, and
                // onPositiveButtonClicked does the work.
                displayConnectionNeededWarningDialog()
            }
        }

        // Both helpers read debugModeManager, which is why onViewCreated assigns it first.
        this.initEnvironmentSpinner()
        this.initFentenoEnvinronnements()

        // The forced profiling button appears only when the flavor supplies no auto-login
        // credentials.
        if (FlavorUtils.getAutoLoginCredentials() == null) {
            view?.findViewById<ThemedButtonView>(R.id.btn_profiling)?.visibility = View.VISIBLE
            view?.findViewById<ThemedButtonView>(R.id.btn_profiling)?.setOnClickListener {
                startActivity(LoginActivity.getForceRefreshProfilingStartingIntent(context))
            }
        } else {
            view?.findViewById<ThemedButtonView>(R.id.btn_profiling)?.visibility = View.GONE
        }

        view?.findViewById<ThemedCheckboxView>(R.id.checkbox_cheat_mode)?.visibility = View.VISIBLE
        // Each toggle is stored under PREF_CHEAT_MODE_ENABLED in DEBUG_PREFS with apply(), which
        // writes to disk asynchronously.
        view?.findViewById<ThemedCheckboxView>(R.id.checkbox_cheat_mode)?.setOnCheckedChangeListener { _, isChecked->
            getSharedPreferencesDebug(context).edit().putBoolean(
                "PREF_CHEAT_MODE_ENABLED", isChecked
            ).apply()
        }
        // The listener is attached first, so if this assignment changes the checkbox state it
        // fires the listener and writes the value back to DEBUG_PREFS.
        view?.findViewById<ThemedCheckboxView>(R.id.checkbox_cheat_mode)?.isChecked = BaseApplication.isCheatMode(context)

        // Follows the same pattern as cheat mode: the listener stores
        // PREF_SCREENSHOT_MODE_ENABLED, and the assignment below seeds the checkbox from
        // BaseApplication.
        view?.findViewById<CheckBox>(R.id.checkbox_screenshot_mode)?.setOnCheckedChangeListener { _, isChecked->
            getSharedPreferencesDebug(context).edit().putBoolean(
                "PREF_SCREENSHOT_MODE_ENABLED", isChecked
            ).apply()
        }
        view?.findViewById<CheckBox>(R.id.checkbox_screenshot_mode)?.isChecked = BaseApplication.isScreenshotMode(requireContext())

        view?.findViewById<TextView>(R.id.btn_logs)?.setOnClickListener {
            // Any exception raised while building or sending the logs is printed and swallowed, so
            // a failed send leaves the screen running.
            try {
                val debugAdapter = DebugLogInfoService(getString(R.string.app_name), emptyList())
                debugAdapter.sendLogs(requireContext())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Shows the subscription switch group, or hides it, depending on whether the subscription
        // can be bought or the demo resource is on.
        this.initSubscriptionForceSwitch()

        // The school basket entry exists only for flavors with business data. Otherwise the row is
        // removed from the layout.
        if (FlavorUtils.hasBusinessData()) {
            view?.findViewById<TextView>(R.id.btn_school_basket)?.setOnClickListener {
                val context = requireContext()
                startActivity(SchoolBasketActivity.getStartingIntent(context))
            }
        } else {
            view?.findViewById<TextView>(R.id.btn_school_basket)?.visibility = View.GONE
        }


        // For flavors that send app events, the checkbox mirrors the DebugModeManager flag in both
        // directions. For other flavors it is hidden.
        if (FlavorUtils.sendAppsEvents()) {
            view?.findViewById<CheckBox>(R.id.checkbox_sync_apps_events)?.setOnCheckedChangeListener { _, isChecked ->
                this.debugModeManager.setDebugSendAppsEventEnabled(isChecked)
            }

            view?.findViewById<CheckBox>(R.id.checkbox_sync_apps_events)?.isChecked = this.debugModeManager.isDebugSendAppsEventEnabled()
        } else {
            view?.findViewById<CheckBox>(R.id.checkbox_sync_apps_events)?.visibility = View.GONE
        }


        // Appends one button per storage model to group_files, in the order they are called.
        this.initPrintFilesOptions()


        // For flavors other than these two, the mixed form button keeps the visibility set in the
        // layout.
        if (FlavorUtils.isAppConcoursAvenir() || FlavorUtils.isAppPuissanceAlpha()) {
            view?.findViewById<TextView>(R.id.btn_mixed_form)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.btn_mixed_form)?.setOnClickListener {
                val context = requireContext()
                val title = getString(R.string.lateSignUpScreen_navbar_title)
                startActivity(
                    SimpleFragmentActivity.getStartingIntent(
                        context,
                       title
                    )
                )
            }
        }

        // The installation ID is read once, during setup. Tapping the row shares that same
        // captured value through a share intent.
        val installationID = Batch.User.getInstallationID()
        view?.findViewById<TextView>(R.id.btn_batch)?.text = "Batch Installation ID : $installationID"
        view?.findViewById<TextView>(R.id.btn_batch)?.setOnClickListener {
            val intent = IntentUtils.createShareIntent(installationID)
            startActivity(intent)
        }

        val appsflyerInstallData = SharedPreferencesUtils.getInstance(requireContext()).appsflyerInstallData
        // The install data row is shown only when some data is stored. Otherwise it keeps its
        // layout visibility.
        if (!TextUtils.isEmpty(appsflyerInstallData)) {
            view?.findViewById<TextView>(R.id.txt_appsflyer_install_data)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.txt_appsflyer_install_data)?.text = "Apps Flyer Install data : $appsflyerInstallData"
        }

        // Fills the purchase pages group, which happens only in release builds.
        this.listPurchasePages()

        // The adaptive checkbox is wired to DebugModeManager only for flavors where isAppUnique
        // holds. For other flavors it is hidden.
        if (FlavorUtils.isAppUnique()) {
            view?.findViewById<CheckBox>(R.id.checkbox_adaptive)?.setOnCheckedChangeListener { _, isChecked ->
                this.debugModeManager.setDebugAdaptiveEnabled(isChecked)
            }

            view?.findViewById<CheckBox>(R.id.checkbox_adaptive)?.isChecked = this.debugModeManager.isDebugAdaptiveEnabled()
        } else {
            view?.findViewById<CheckBox>(R.id.checkbox_adaptive)?.visibility = View.GONE
        }


        view?.findViewById<ThemedTextView>(R.id.btn_logout)?.setOnClickListener {
            // The datasource logs out before the welcome screen starts, and then the hosting
            // activity is finished so it cannot be returned to. activity may be null, and
            // in that case nothing is finished.
            DatasourceFactory.loginDatasource(requireContext()).logout()
            WelcomeActivity.start(requireContext(), true)
            activity?.finish()
        }

        // Opens DebugLibraryBookMediaFileActivity through an explicit intent.
        view?.findViewById<Button>(R.id.btn_download_librarybook)?.setOnClickListener {
            startActivity(Intent(context, DebugLibraryBookMediaFileActivity::class.java))
        }
    }

    private fun initSubscriptionForceSwitch() {
        // The cast throws ClassCastException if the factory returns any other implementation.
        val nomadPlusManager = DatasourceFactory.nomadPlusManager(context) as NomadPlusSubscriptionManager

        // The group is visible when a subscription can be purchased, or when the library book demo
        // boolean resource is true.
        if (nomadPlusManager.isNomadPlusPurchasable() || resources.getBoolean(R.bool.isNomadPlusLibraryBookDemoEnabled)) {
            view?.findViewById<LinearLayout>(R.id.group_nomadplus)?.visibility = View.VISIBLE
            // The switch is seeded before its listener is attached, so this initial assignment
            // never calls testForceSubscription.
            view?.findViewById<ThemedSwitch>(R.id.switch_nomad_plus)?.isChecked = nomadPlusManager.isUserSubscribed()
            // Every toggle forces the subscription state to match the switch and reveals the reset
            // link, because a forced state now exists.
            view?.findViewById<ThemedSwitch>(R.id.switch_nomad_plus)?.setOnCheckedChangeListener { buttonView, isChecked ->
                nomadPlusManager.testForceSubscription(isChecked)
                view?.findViewById<UnderlineTextView>(R.id.btn_reset_force_nomad_plus)?.visibility = View.VISIBLE
            }

            // The reset link starts visible only if a forced subscription state is already in
            // effect.
            if (nomadPlusManager.isSubscriptionForcedForTesting()) {
                view?.findViewById<UnderlineTextView>(R.id.btn_reset_force_nomad_plus)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<UnderlineTextView>(R.id.btn_reset_force_nomad_plus)?.visibility = View.GONE
            }

            view?.findViewById<UnderlineTextView>(R.id.btn_reset_force_nomad_plus)?.setOnClickListener {
                // Clears the forced state, then reads isUserSubscribed again so the switch shows
                // the real subscription, and hides the link.
                nomadPlusManager.resetForceSubcription()
                view?.findViewById<ThemedSwitch>(R.id.switch_nomad_plus)?.isChecked = nomadPlusManager.isUserSubscribed()
                view?.findViewById<UnderlineTextView>(R.id.btn_reset_force_nomad_plus)?.visibility = View.GONE
            }
        } else {
            view?.findViewById<LinearLayout>(R.id.group_nomadplus)?.visibility = View.GONE
        }
    }

    /**
     * Buttons appear top to bottom in this order. initDebugOptions runs on each freshly inflated
     * view, so buttons are added once per view.
     */
    private fun initPrintFilesOptions() {
        this.addPrintFileContentButton(FileContentStorageModel.APP_CONFIGURATION)
        this.addPrintFileContentButton(FileContentStorageModel.USER)
        this.addPrintFileContentButton(FileContentStorageModel.RANKING)
        this.addPrintFileContentButton(FileContentStorageModel.MY_FUTURE)
        this.addPrintFileContentButton(FileContentStorageModel.EVENT)
        this.addPrintFileContentButton(FileContentStorageModel.LIBRARY)
        this.addPrintFileContentButton(FileContentStorageModel.LIBRARY_BOOKS_BY_SCORE)
    }

    private fun addPrintFileContentButton(fileContentStorageModel: FileContentStorageModel) {
        val textView = TextView(requireContext())
        textView.setPadding(resources.getDimensionPixelSize(R.dimen.spacing_small))

        // Every ".json" occurrence is removed from the storage name. A name such as ranking.json
        // is shown as /ranking.
        val fileName = fileContentStorageModel.storageFileName().replace(".json", "")
        textView.text = "/$fileName"

        textView.setOnClickListener {
            val context = requireContext()
            // Opens DebugFileContentActivity for the model captured by this particular button.
            DebugFileContentActivity.start(context, fileContentStorageModel)
        }

        view?.findViewById<LinearLayout>(R.id.group_files)?.addView(textView)
    }

    private fun listPurchasePages() {
        // Purchase pages are listed only for the "release" build type. In any other build the
        // group keeps its layout visibility and stays empty.
        if (BuildConfig.BUILD_TYPE == "release") {
            view?.findViewById<LinearLayout>(R.id.group_purchase_pages)?.visibility = View.VISIBLE

            // The ID list is parsed as a bracketed, comma-separated string. For example, "[a, b]"
            // loses its brackets, splits into "a" and " b", and is trimmed into two buttons "a"
            // and "b".
            val productIds = getString(R.string.fenteno_product_ids)
            if (!TextUtils.isEmpty(productIds) && "null" != productIds) {
                val productIdsList = productIds.removePrefix("[").removeSuffix("]").split(",")
                for (productId in productIdsList) {
                    this.addPurchasePageButton(productId.trim())
                }
            } else if (!TextUtils.isEmpty(getString(R.string.fenteno_product_id))) {
                this.addPurchasePageButton(getString(R.string.fenteno_product_id))
            }

            // This entry, which opens subscription management, is always appended after the
            // product buttons.
            val textView = TextView(requireContext())
            textView.setPadding(resources.getDimensionPixelSize(R.dimen.spacing_small))

            textView.setText(R.string.menuScreen_subscriptionsNomadPlusCell_title)
            textView.setOnClickListener {
                val context = requireContext()
                startActivity(
                    NomadPlusSubscriptionsManageActivity.getStartingIntent(context)
                )
            }

            view?.findViewById<LinearLayout>(R.id.group_purchase_pages)?.addView(textView)
        }
    }

    /**
     * Each button captures its own product ID and opens NomadPlusPurchaseActivity for it.
     */
    private fun addPurchasePageButton(productId: String) {
        val textView = TextView(requireContext())
        textView.setPadding(resources.getDimensionPixelSize(R.dimen.spacing_small))

        textView.text = "Page Fenteno : $productId"
        textView.setOnClickListener {
            val context = requireContext()
            startActivity(
                NomadPlusPurchaseActivity.getStartingIntent(
                    context,
                    productId
                )
            )
        }

        view?.findViewById<LinearLayout>(R.id.group_purchase_pages)?.addView(textView)
    }

    private fun displayConnectionNeededWarningDialog() {
        // The dialog takes WARNING_REQUEST_CODE, and setTargetFragment uses the same code so that
        // its callbacks reach this fragment's listener methods.
        val simpleDialogFragment = SimpleDialogFragment.newInstance(
            getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_title),
            getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_message),
            getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_validate_button),
            getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_cancel_button),
            WARNING_REQUEST_CODE
        )
        simpleDialogFragment.setTargetFragment(this, WARNING_REQUEST_CODE)
        // Shown through the parent fragment manager, unlike the relaunch warning, which uses
        // childFragmentManager.
        simpleDialogFragment.show(requireFragmentManager(), "SimpleDialogFragment")
    }

    /**
     * requestCode is not checked. This fragment opens only one dialog with button callbacks.
     */
    override fun onPositiveButtonClicked(dialog: DialogInterface, requestCode: Int) {
        dialog.dismiss()
        // Both last-synchronization marks are cleared before the home screen starts, so home opens
        // with them already invalidated.
        DatasourceFactory.getAppSynchronizationService(context).invalidateLastSynchronization()
        DatasourceFactory.getDynamicSynchronizationService(context).invalidateLastSynchronization()
        startActivity(MainActivity.getHomeStartingIntentAsNewNavigation(context))
    }

    override fun onNegativeButtonClicked(dialog: DialogInterface, requestCode: Int) {
        dialog.dismiss()
    }

    /**
     * Builds the environment spinner. Its item position doubles as an index into
     * DebugModeManager.ADAM_ENV_URLS.
     */
    private fun initEnvironmentSpinner() {
        val spinner = view?.findViewById<Spinner>(R.id.spinner_url)
        spinner?.visibility = View.VISIBLE

        // The labels must follow the same order as ADAM_ENV_URLS, since position 0 maps to
        // ADAM_ENV_URLS[0] and so on.
        val spinnerAdapter = ArrayAdapter<String>(
            requireContext(), android.R.layout.simple_spinner_item, listOf("STAGING", "PROD")
        )
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner?.adapter = spinnerAdapter

        // Reset each time the spinner is built, so the selection callback triggered during setup
        // is absorbed again.
        spinnerUrlInitialized = false

        val adamEnvinronmentUrl = debugModeManager.getAdamEnvironmentUrl()
        // The stored URL is matched case-insensitively. When nothing matches, no selection is set
        // and the spinner stays on position 0.
        for (adamEnvUrl in DebugModeManager.ADAM_ENV_URLS.withIndex()) {
            if (adamEnvUrl.value.equals(adamEnvinronmentUrl, ignoreCase = true)) {
                spinner?.setSelection(adamEnvUrl.index)
                break
            }
        }

        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // The first selection is the programmatic one made above, not a user change
                if (spinnerUrlInitialized) {
                    // Saves the chosen URL. The change applies only after a restart, which is why
                    // the warning follows.
                    debugModeManager.setAdamEnvinronmentUrl(DebugModeManager.ADAM_ENV_URLS[position])
                    showWarningMustRelaunchApp()
                } else {
                    spinnerUrlInitialized = true
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Shows the radio group only when its condition holds. A checked radio button tells
     * DebugModeManager whether staging was picked, then asks for a relaunch.
     */
    private fun initFentenoEnvinronnements() {
        if (BuildConfig.BUILD_TYPE == "release" && !TextUtils.isEmpty("")) {
            view?.findViewById<RadioGroup>(R.id.radio_group_ply)?.visibility = View.VISIBLE

            val fentenoKey = debugModeManager.getFentenoKey()
            val isStaging = fentenoKey == ""
            view?.findViewById<RadioButton>(R.id.radio_ply_staging)?.isChecked = isStaging
            view?.findViewById<RadioButton>(R.id.radio_ply_prod)?.isChecked = !isStaging

            view?.findViewById<RadioGroup>(R.id.radio_group_ply)?.setOnCheckedChangeListener { _, checkedId ->
                debugModeManager.overrideFentenoEnvironnement(com.jaldevan.fonctionpublique.R.id.radio_ply_staging == checkedId)
                showWarningMustRelaunchApp()
            }
        }
    }

    /**
     * Informs the user that the app must be killed and relaunched for the change to take effect.
     * This dialog has no listener callbacks.
     */
    private fun showWarningMustRelaunchApp() {
        SimpleDialogFragment.newInstance(
            "ATTENTION",
            "Killer et relancer l'application pour que le changement soit pris en compte."
        ).show(childFragmentManager, "SimpleDialogFragment")
    }

    ////////////////////////////////////////////////////
    //// SHARED PREFS
    ///////////////////////////////////////////////////

    private fun getSharedPreferencesDebug(context: Context?): SharedPreferences {
        // Reads the preferences through requireContext(), so it must be called only while the
        // fragment is attached to a context.
        return requireContext().getSharedPreferences(
            "DEBUG_PREFS",
            Context.MODE_PRIVATE
        )
    }

    companion object {

        /**
         * Shared by the dialog's newInstance call and setTargetFragment, so both carry the same
         * code.
         */
        const val WARNING_REQUEST_CODE = 10

        /**
         * Attaches an empty arguments bundle. The fragment reads no arguments.
         */
        fun newInstance(): DebugLightFragment {
            val args = Bundle()
            val fragment = DebugLightFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
