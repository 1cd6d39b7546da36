/*
 * Shows one server-defined presentation inside a fragment and turns its user actions into
 * purchases, restores, links and navigation. Once the view exists, the ids in the arguments drive
 * getPresentation, which loads the presentation, records it in the shared PLYViewController maps
 * and hands it to display to build the component tree. As a PLYViewController.Listener, it
 * receives taps from those components through the overridden on* callbacks, and purchase outcomes
 * arrive through observeState. Closing pops back stack entries, then onCloseFragment removes the
 * top presentation and reports the result once.
 */
package io.fenteno.views.template

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed

import io.fenteno.R
import io.fenteno.common.getDeviceType
import io.fenteno.common.isTV
import io.fenteno.ext.PLYAlertMessage
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.ext.Fenteno
import io.fenteno.ext.State
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYPresentationManager
import io.fenteno.managers.PLYProductsManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPresentation
import io.fenteno.views.PLYPurchaseFragment
import io.fenteno.views.PLYTVLinkActivity
import io.fenteno.views.PLYWebViewActivity
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.getScreenHeight
import io.fenteno.views.getScreenWidth
import io.fenteno.views.parseColor
import io.fenteno.views.template.containers.ContainerView

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Registered as a PLYViewController listener between onAttach and onDetach, so controller
 * callbacks reach it only while it is attached.
 */
class PLYTemplateFragment: PLYPurchaseFragment(), PLYViewController.Listener {

    /**
     * These lazy lookups call requireView, so reading them before onCreateView returns throws;
     * after the first read the view is cached.
     */
    val content by lazy {
        requireView().findViewById<FrameLayout>(R.id.content)
    }
    val contentLoadingProgress by lazy {
        requireView().findViewById<ProgressBar>(R.id.contentLoadingProgress)
    }
    val buttonCloseTemplate by lazy {
        requireView().findViewById<ImageView>(R.id.buttonCloseTemplate)
    }

    /**
     * Guards onCloseFragment, which both onClose and onDetach call, so its cleanup and the result
     * callback run only once per instance.
     */
    private var closed: Boolean = false
    /**
     * Set by handleActionBar when the activity has an action bar; it then supplies up navigation
     * and the close button stays hidden.
     */
    private var hasActionBar: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so the home (up) item reaches onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        PLYViewController.addListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Intercepts clicks on the fragment background
        view.setOnClickListener { }

        // Pushes the close button below the status bar by setting its top margin to the top inset;
        // returning the insets unchanged leaves them for other views.
        buttonCloseTemplate?.setOnApplyWindowInsetsListener { _, insets ->
            val topInset = insets.systemWindowInsetTop

            buttonCloseTemplate.run {
                val layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                    topMargin = topInset
                }
                this.layoutParams = layoutParams
            }
            insets
        }

        // These keys match the ones newInstance writes; newInstance never sets "template", so that
        // value is null unless the bundle was built some other way.
        val presentationId = arguments?.getString("presentationId")
        val productId = arguments?.getString("productId")
        val planId = arguments?.getString("planId")
        val testTemplateFile = arguments?.getString("template")
        getPresentation(presentationId, productId, planId, testTemplateFile)

        buttonCloseTemplate?.setOnClickListener {
            onClose()
        }
    }

    /**
     * Runs checks in order: API key, then lazy SDK configuration, then waiting for the resumed
     * state; any failure shows an alert whose dismissal closes the fragment.
     */
    fun getPresentation(presentationId: String?, productId: String?, planId: String?, template: String?) = lifecycleScope.launch {
        // The coroutine can start after the fragment is gone; requireContext and the view lookups
        // below would throw then.
        if (!isAdded) return@launch

        if (Fenteno.apiKey == null) {
            displayAlert(PLYAlertMessage.InAppError(PLYError.Application("SDK configuration failed : API Key not set"))) {
                onClose()
            }
            return@launch
        }

        // Configures the SDK on demand with this context and re-checks, because configure can
        // leave it unconfigured when the store or products are missing.
        if (!PLYManager.isConfigured()) {
            PLYManager.context = requireContext()
            PLYManager.configure()

            if (!PLYManager.isConfigured()) {
                displayAlert(PLYAlertMessage.InAppError(PLYError.Application("SDK configuration failed : Store or products not set"))) {
                    onClose()
                }
                return@launch
            }
        }

        // The body runs only while the lifecycle is at least resumed and suspends otherwise, so no
        // UI work happens in the background.
        whenResumed {

            // Content stays hidden behind the spinner until display makes it visible after its
            // default selections.
            content.visibility = View.INVISIBLE
            contentLoadingProgress.isVisible = true

            try {

                // A non-null template name loads a test presentation from the app's assets instead
                // of fetching one by ids.
                val presentation = if (template == null) {
                    PLYPresentationManager.getPresentation(presentationId, productId, planId)
                } else {
                    PLYPresentationManager.getTestPresentation(requireContext().assets, template)
                }

                // onCloseFragment later removes the last key of this map, so presentations pushed
                // by onOpenPresentation unwind in order.
                PLYViewController.presentations[presentation.id] = PLYViewController.PresentationProperties(presentation = presentation)
                PLYViewController.currentPresentationId = presentation.id

                // A missing vendorId is reported as an empty string.
                PLYManager.newEvent(PLYEvent.PresentationViewed(presentation.vendorId ?: ""))

                // Must run before the close button's visibility is set below, which reads
                // hasActionBar.
                handleActionBar(presentation.vendorId)

                display(presentation)

                content.setBackgroundColor(parseColor(presentation.backgroundColor, Color.WHITE))

                buttonCloseTemplate?.run {
                    // Shown only with no action bar and an explicit true; a null
                    // isCloseButtonVisible hides it.
                    isVisible = !hasActionBar && presentation.isCloseButtonVisible == true
                }

                buttonCloseTemplate?.run {
                    imageTintList = ColorStateList.valueOf(parseColor(presentation.closeButtonColor, Color.BLACK))
                }

            } catch (e: PLYError) {
                // Only PLYError is caught here; the alert's dismissal closes the fragment.
                displayAlert(PLYAlertMessage.InAppError(e)) {
                    onClose()
                }
            }
        }
    }

    /**
     * Tries the AppCompat support action bar first and falls back to the platform one; a null
     * title keeps the current title.
     */
    fun handleActionBar(title: String?) {
        val act = getLifecycleActivity()

        if (act is AppCompatActivity) {
            act.supportActionBar?.let { actionBar ->
                hasActionBar = true
                actionBar.setDisplayHomeAsUpEnabled(true)
                title?.let { actionBar.title = it }
            }
        } else {
            act?.actionBar?.let { actionBar ->
                hasActionBar = true
                actionBar.setDisplayHomeAsUpEnabled(true)
                title?.let { actionBar.title = it }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up navigation pops the parent's back stack directly and does not go through
                // onClose.
                parentFragmentManager.popBackStack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // TV devices get their own layout; both must contain the content, progress and close
        // button views looked up above.
        return if (requireContext().isTV()) {
            inflater.inflate(R.layout.ply_fragment_tv_template, container, false)
        } else {
            inflater.inflate(R.layout.ply_fragment_template, container, false)
        }
    }

    /**
     * The progress state lives in PLYViewController, so resetting it there covers every visible
     * presentation.
     */
    override fun hideProgress() {
        PLYViewController.resetToNormalState()
    }

    /**
     * Root means no presentations are still recorded and neither back stack has entries. Any
     * exception, for instance parentFragmentManager throwing when the fragment is not associated
     * with one, counts as root.
     */
    fun isRootFragment(): Boolean {
        try {
            if (PLYViewController.presentations.isNotEmpty()) return false
            if ((parentFragment?.childFragmentManager?.backStackEntryCount ?: 0) != 0) return false
            if (parentFragmentManager.backStackEntryCount != 0) return false
            return true
        } catch (e: Exception) {
            return true
        }
    }

    override fun observeState(state: State) {
        when(state) {
            is State.PurchaseComplete -> {
                // Result and plan are recorded before the isAdded check, so a later
                // onCloseFragment still reports PURCHASED even if no alert can be shown.
                PLYViewController.purchaseResult = PLYProductViewResult.PURCHASED
                PLYViewController.planToBuy = state.plan
                if (!isAdded) return

                // Without a vendorUserId the user gets the unauthenticated success message.
                displayAlert(
                    if (PLYManager.storage.vendorUserId != null)
                        PLYAlertMessage.InAppSuccess
                    else
                        PLYAlertMessage.InAppSuccessUnauthentified
                ) {
                    // By the time the alert is dismissed the fragment may be gone or hidden;
                    // closing only when it is still shown avoids acting on a stale one.
                    if (isAdded && isVisible) {
                        PLYViewController.close(true)
                    }
                }
            }

            is State.RestorationComplete -> {
                PLYViewController.purchaseResult = PLYProductViewResult.RESTORED
                PLYViewController.planToBuy = state.plan
                if (!isAdded) return

                // Same flow as a purchase, but with the restoration message for known users.
                displayAlert(
                    if (PLYManager.storage.vendorUserId != null)
                        PLYAlertMessage.InAppRestorationSuccess
                    else
                        PLYAlertMessage.InAppSuccessUnauthentified
                ) {
                    if (isAdded && isVisible) {
                        PLYViewController.close(true)
                    }
                }
            }

            is State.PurchaseDeferred -> {
                // Finds the product whose plans include planToBuy, then that product's
                // subscription, to show its renewal date; a null planToBuy matches no product and
                // the date is null.
                PLYManager.newEvent(PLYEvent.ReceiptValidated)

                val product = PLYManager.storage.products.find {
                    it.plans.map { plan -> plan.id }.contains(PLYViewController.planToBuy?.id)
                }

                val subscriptionData =
                    product?.let {
                        PLYManager.storage.subscriptions.find {
                            it.plan.id in product.plans.map { plan -> plan.id }
                        }
                    }

                val renewalDate = subscriptionData?.data?.getFormattedRenewalDate(requireContext())


                displayAlert(PLYAlertMessage.InAppOptionChangedSuccess(renewalDate)) {
                    if (isAdded && isVisible) {
                        PLYViewController.close(true)
                    }
                }
                // Resets progress right away, not when the alert is dismissed.
                hideProgress()
            }

            else -> {
                // Other states keep the base fragment's handling.
                super.observeState(state)
            }
        }
    }

    /**
     * Stacks another presentation on top of this one. Observers are removed first so this fragment
     * stops reacting to purchase states meant for the new one.
     */
    override fun onOpenPresentation(presentationId: String) {
        // Remove current PLYPresentationFragment observers of the purchaseStateLiveData before opening the next one
        Fenteno.purchaseStateLiveData.removeObservers(viewLifecycleOwner)
        val fragment: PLYPurchaseFragment = Fenteno.presentationFragment(presentationId, PLYViewController.callbackResultHandler)
        // With a parent container the new fragment is added beside this one in the parent manager;
        // otherwise it goes into this fragment's own child container.
        val containerView = view?.parent as View?
        containerView?.let {
            parentFragmentManager.beginTransaction()
                    .addToBackStack(null)
                    .add(it.id, fragment, "PresentationFragment")
                    .commitAllowingStateLoss()
        } ?: run {
            // The child container is shown only for this fallback path.
            view?.findViewById<FragmentContainerView>(R.id.childFragment)?.isVisible = true
            childFragmentManager.beginTransaction()
                    .addToBackStack(null)
                    .add(R.id.childFragment, fragment, "PresentationFragment")
                    .commitAllowingStateLoss()
        }
    }

    /**
     * The result arrives later through observeState as RestorationComplete.
     */
    override fun onRestore() {
        PLYManager.newEvent(PLYEvent.RestoreStarted)
        PLYManager.restorePurchases()
    }

    /**
     * Reloads with the same arguments; display clears the old views first.
     */
    override fun onRefresh() {
        val presentationId = arguments?.getString("presentationId")
        val productId = arguments?.getString("productId")
        val planId = arguments?.getString("planId")
        val testTemplateFile = arguments?.getString("template")
        getPresentation(presentationId, productId, planId, testTemplateFile)
    }

    /**
     * Builds the view tree, waits for it to settle, applies the default selections, then reveals
     * the content and checks that store products exist.
     */
    fun display(presentation: PLYPresentation) = lifecycleScope.launch {
        if (!isAdded) {
            return@launch
        }

        // Removing old children first keeps a refresh from stacking two trees.
        content.removeAllViews()

        presentation.root?.let { root ->
            val componentView = requireActivity().getComponentView(root, isRoot = true, content::class.java)
            // Width and height come from the root style, with MATCH_PARENT as the default and the
            // screen size as the reference for computed values.
            componentView?.componentView?.let {
                it.layoutParams = ViewGroup.LayoutParams(
                    it.computeWidth(root.style().width, ViewGroup.LayoutParams.MATCH_PARENT, it.context.getScreenWidth()),
                    it.computeHeight(root.style().height, ViewGroup.LayoutParams.MATCH_PARENT, it.context.getScreenHeight())
                )
                // Containers are registered so the controller can reach them later, such as for
                // selection and focus.
                if (componentView is ContainerView) {
                    PLYViewController.addContainer(componentView)
                }
                content.addView(it)
            }
        }

        // Selects the default plan and presentation after a short delay
        delay(500)

        val defaultPlan =  presentation.defaultPlanVendorId
        val defaultPresentationId =  presentation.defaultPresentationVendorId

        // Each selection starts with null as its first argument, so only the vendor ids from the
        // presentation drive the defaults.
        PLYViewController.applySelectedForPlan(null, defaultPlan, true)
        PLYViewController.applySelectedForPresentation(null, defaultPresentationId, false)

        // Reverses the hiding done in getPresentation.
        content.isVisible = true
        contentLoadingProgress.isVisible = false

        if (Fenteno.isAnonymous() && PLYViewController.loginTappedHandler == null) {
            PLYLogger.w("Your app is showing paywalls to anonymous users but doesn't listen to Login tapped button event. You shall use `Fenteno.setLoginTappedHandler() to listen to that event and display your login view or identify your user using `Fenteno.userLogin()`")
        }

        // Products are fetched once more; if that succeeds, labels are refreshed so prices appear,
        // otherwise a ProductFetchError event is sent.
        if (!PLYProductsManager.hasStoreProducts()) {
            PLYLogger.w("Trying again to retrieve ${PLYStoreManager.storeType} products to purchase")
            Fenteno.getProducts()
            if (PLYProductsManager.hasStoreProducts()) {
                PLYViewController.updateAllLabels()
            } else {
                PLYLogger.w("No products were found in ${PLYStoreManager.storeType} to purchase")
                PLYManager.newEvent(PLYEvent.ProductFetchError)
            }
        }

        // Focus is set up only after the tree and selections exist, so the controller has
        // components to focus.
        if (requireContext().getDeviceType() == "TV") {
            PLYViewController.setupFocus()
        }
    }

    /**
     * The page title falls back to the URL's host, then to an empty string when there is no host.
     * Only ActivityNotFoundException is caught; it is logged.
     */
    override fun onOpenWebView(title: String?, url: String) {
        try {
            PLYManager.newEvent(PLYEvent.LinkOpened(url))
            if (requireContext().isTV()) {
                startActivity(
                        PLYTVLinkActivity.newIntent(
                                requireContext(),
                                url,
                                title ?: Uri.parse(url).host ?: ""
                        )
                )
            } else {
                startActivity(
                        PLYWebViewActivity.newIntent(
                                requireContext(),
                                url,
                                title ?: Uri.parse(url).host ?: ""
                        )
                )
            }
        } catch (e: ActivityNotFoundException) {
            PLYLogger.e("Unable to display $url", e)
        }
    }

    override fun onOpenExternalDeepLink(url: String) {
        try {
            // Any failure to resolve or start the view intent is logged, not thrown.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            PLYLogger.e("Unable to open $url", e)
        }
    }

    override fun onOpenPromoCode() {
        try {
            // Opens the store's promo code URL through whatever app handles it; failures are only
            // logged.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PLYStoreManager.promoCodeUrl)))
        } catch (e: Exception) {
            PLYLogger.e("Unable to open store for promo code", e)
        }
    }

    override fun onPurchase(plan: PLYPlan) {
        // Delegates to the base fragment's purchase flow; the outcome comes back through
        // observeState.
        purchase(plan)
    }

    /**
     * Tries the parent's child back stack first, then this fragment's manager, and falls back to
     * the activity's back press. Each branch calls onCloseFragment so the presentation entry is
     * removed.
     */
    override fun onClose() {
        PLYStoreManager.readyToPurchase()
        // Close child fragment if exists
        if (isAdded && parentFragment?.childFragmentManager?.backStackEntryCount ?: 0 > 0) {
            // Returns right after popping, so the activity's back press is not also triggered.
            parentFragment?.childFragmentManager?.popBackStackImmediate()
            onCloseFragment()
            return
        }

        if (isAdded && parentFragmentManager.backStackEntryCount > 0) {
            // popBackStackImmediate returns false when nothing was popped; the activity back press
            // then closes the screen.
            val childFragmentClosed = parentFragmentManager.popBackStackImmediate()
            onCloseFragment()
            if (!childFragmentClosed) {
                getLifecycleActivity()?.onBackPressed()
            }
        } else {
            onCloseFragment()
            getLifecycleActivity()?.onBackPressed()
        }
    }

    override fun onDetach() {
        super.onDetach()
        PLYViewController.removeListener(this)
        // Covers removal without onClose, such as the activity finishing; the closed flag stops a
        // second run after onClose.
        onCloseFragment()
    }

    /**
     * Pops the top presentation entry and, once this is the root, reports the result. Example:
     * keys [A, B] become [A] and A becomes current again.
     */
    fun onCloseFragment() {
        if (closed) return

        closed = true

        if (PLYViewController.presentations.isNotEmpty()) {
            PLYViewController.presentations.remove(PLYViewController.presentations.keys.last())
            if (PLYViewController.presentations.keys.isNotEmpty()) {
                PLYViewController.currentPresentationId = PLYViewController.presentations.keys.last()
                if (requireContext().getDeviceType() == "TV") {
                    PLYViewController.setupFocus()
                }
            }
        }

        val callbackResultHandler =  PLYViewController.callbackResultHandler
        // A close with no recorded purchase or restore reports CANCELLED. The handler is cleared
        // afterwards, so later closes report nothing.
        if (callbackResultHandler != null && isRootFragment()) {
            if (PLYViewController.purchaseResult == null) {
                PLYViewController.purchaseResult = PLYProductViewResult.CANCELLED
            }
            PLYViewController.purchaseResult?.let { purchaseResult ->
                callbackResultHandler.invoke(purchaseResult, PLYViewController.planToBuy)
            }
            PLYViewController.callbackResultHandler = null
        }
    }

    companion object {
        /**
         * Builds the argument bundle that onViewCreated and onRefresh read back; any id may be
         * null.
         */
        fun newInstance(presentationId: String?, productId: String?, planId: String?): PLYTemplateFragment {
            return PLYTemplateFragment().apply {
                arguments = bundleOf(
                        "presentationId" to presentationId,
                        "productId" to productId,
                        "planId" to planId
                )
            }
        }
    }
}
