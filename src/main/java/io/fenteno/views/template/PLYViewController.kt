/*
 * A process-wide singleton coordinates the paywall screens. It keeps state for each presentation:
 * the container views registered for it and the plan or presentation currently selected. When a
 * selection changes it switches component states, and it routes user actions (purchase, login,
 * restore, links, close) to the most recently added listener, sending a PLYManager event first.
 * Callers must set currentPresentationId and put a matching entry in presentations before
 * registering containers; until then getCurrent returns null and most calls do nothing.
 * Host-supplied handlers can intercept purchase and login, receiving the current fragment's
 * activity and answering through a callback.
 */
package io.fenteno.views.template

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.fenteno.ext.ActionType
import io.fenteno.ext.ComponentState
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.managers.PLYManager
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPresentation
import io.fenteno.network.ProductProperty
import io.fenteno.views.template.containers.ContainerView
import io.fenteno.views.template.models.Action
import io.fenteno.views.template.models.Component
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object PLYViewController {
    /**
     * Callbacks go only to the last registered listener, except close(forAll = true), which
     * reaches every listener.
     */
    interface Listener {
        fun hideProgress()
        fun onClose()
        fun onRefresh()
        fun onOpenPromoCode()
        fun onOpenPresentation(id: String)
        fun onRestore()
        fun onOpenWebView(title: String?, url: String)
        fun onOpenExternalDeepLink(url: String)
        fun onPurchase(plan: PLYPlan)
    }
    /**
     * Registration order matters: the last entry is treated as the active screen by every
     * forwarding method.
     */
    private val listeners = mutableListOf<Listener>()


    /**
     * State for one presentation; containers keeps registration order and, through addContainer,
     * holds each view once.
     */
    data class PresentationProperties(val presentation: PLYPresentation,
                                 val containers: MutableList<ContainerView<*>> = mutableListOf(),
                                 var selectedPlanId: String? = null,
                                 var selectedPresentationId: String? = null) {

        // Duplicates are detected with equals, so a view added twice keeps its first position.
        fun addContainer(containerView: ContainerView<*>) {
            if (!containers.contains(containerView)) {
                containers.add(containerView)
            }
        }

        // Returns early if this plan is already selected or the component does not belong to this
        // presentation, so reselecting "p1" while "p1" is selected sends no event and changes no
        // view. Otherwise it records the plan, emits PlanSelected, then computes which views to
        // reset and which to select.
        fun applySelectedForPlan(component: Component?, planVendorId: String, autoNormalStateOfOthers: Boolean) {
            if (selectedPlanId == planVendorId) return
            if (!hasComponent(component)) return
            selectedPlanId = planVendorId
            PLYManager.newEvent(PLYEvent.PlanSelected(planVendorId))

            // With autoNormalStateOfOthers false, nothing is reset and previously selected views
            // keep their state.
            val containersNormal = if (autoNormalStateOfOthers) {
                containers.toList().filterNot { container -> container.component.action?.planVendorId == planVendorId }
            } else listOf()

            // A child matches if it targets this plan, or if it is a purchase action with no plan
            // id, meaning it buys whatever plan is selected.
            val componentsSelected = containers.toList().map { container ->
                container.children.filter {	button ->
                    button.component.action?.planVendorId == planVendorId ||
                                (button.component.action?.type == ActionType.purchase && button.component.action?.planVendorId == null)
                }
            }.flatten()

            val containersSelected = containers.toList().filter { containerView ->
                containerView.component.action?.planVendorId == planVendorId ||
                            (containerView.component.action?.type == ActionType.purchase && containerView.component.action?.planVendorId == null)
            }

            // Reset runs before selection because a container with a plan-less purchase action is
            // in both lists; applying normal first lets it end up selected.
            containersNormal.forEach { container ->
                container.updateState(ComponentState.normal)
            }

            componentsSelected.forEach { button ->
                button.updateState(ComponentState.selected)
            }
            containersSelected.forEach { container ->
                container.updateState(ComponentState.selected)
            }
        }

        // Same flow as applySelectedForPlan, but for presentation ids, with open_presentation
        // actions without an id as the fallback match. The lists are built on the caller's
        // dispatcher and only the view updates switch to Main.
        suspend fun applySelectedForPresentation(component: Component?, selectedPresentationId: String?, autoNormalStateOfOthers: Boolean) {
            if (this.selectedPresentationId == selectedPresentationId) return
            if (!hasComponent(component)) return
            this.selectedPresentationId = selectedPresentationId
            PLYManager.newEvent(PLYEvent.PresentationSelected(selectedPresentationId))

            val containersNormal = if (autoNormalStateOfOthers) {
                containers.toList().filterNot { container -> container.component.action?.presentationVendorId == selectedPresentationId }
            } else listOf()

            val componentsSelected = containers.toList().map { container ->
                container.children.filter {	button ->
                    button.component.action?.presentationVendorId == selectedPresentationId ||
                                (button.component.action?.type == ActionType.open_presentation && button.component.action?.presentationVendorId == null)
                }
            }.flatten()

            val containersSelected = containers.toList().filter { containerView ->
                containerView.component.action?.presentationVendorId == selectedPresentationId ||
                            (containerView.component.action?.type == ActionType.open_presentation && containerView.component.action?.presentationVendorId == null)
            }

            // View state changes must happen on the main thread, since the object-level caller
            // runs this on Default.
            withContext(Dispatchers.Main) {
                containersNormal.forEach { container ->
                    container.updateState(ComponentState.normal)
                }

                componentsSelected.forEach { button ->
                    button.updateState(ComponentState.selected)
                }
                containersSelected.forEach { container ->
                    container.updateState(ComponentState.selected)
                }
            }
        }

        // A null component counts as present, so callers without a source view still apply the
        // selection; otherwise the component must equal a container's or a child's component.
        fun hasComponent(component: Component?): Boolean{
            if (component == null) return true
            // find in containers
            val containerWith = containers.toList().find { it.component == component }
            // find in buttons
            val buttonWith = containers.toList().map { it.children }.flatten().find { it.component == component }

            return containerWith != null || buttonWith != null
        }

        // Both requests run, and the child's request comes after the container's.
        fun setupFocus(){
            // Request focus on the first container, then the first child, having an action other than select_presentation
            (containers.toList().filter { it.component.action != null }.find { it.component.action?.type != ActionType.select_presentation })?.componentView?.requestFocus()
            (containers.toList().map { it.children }.flatten().filter { it.component.action != null }.find { it.component.action?.type != ActionType.select_presentation })?.componentView?.requestFocus()
        }
    }
    /**
     * Keyed by presentation id; insertion order is kept.
     */
    val presentations = LinkedHashMap<String, PresentationProperties>()
    /**
     * Reading it before assignment would throw, which is why getCurrent checks isInitialized.
     */
    lateinit var currentPresentationId: String

    var purchaseResult: PLYProductViewResult? = null
    var callbackResultHandler: ((PLYProductViewResult, PLYPlan?) -> Unit)? = null
    /**
     * A view and the state it is restored to by resetToNormalState.
     */
    var viewWithAction: Pair<FentenoView<*>, ComponentState>? = null
    var planToBuy: PLYPlan? = null
    /**
     * The handler gets the activity and a callback: true continues to listener.onPurchase, false
     * only hides progress.
     */
    var purchaseCompletionHandler: ((FragmentActivity?, ((Boolean) -> Unit)?) -> Unit)? = null
    /**
     * The Boolean passed to the callback is ignored; progress is always hidden and the screen
     * refreshed.
     */
    var loginTappedHandler: ((FragmentActivity?, ((Boolean) -> Unit)?) -> Unit)? = null

    /**
     * A listener already present keeps its original position rather than becoming the last.
     */
    fun addListener(listener: Listener){
        if(!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: Listener){
        listeners.remove(listener)
    }

    /**
     * Runs on Main; a null plan id does nothing.
     */
    suspend fun applySelectedForPlan(component: Component?, planVendorId: String?, autoNormalStateOfOthers: Boolean = true) {
        withContext(Dispatchers.Main) {
            planVendorId?.let {
                getCurrent()?.applySelectedForPlan(component, it, autoNormalStateOfOthers)
            }
        }
    }

    /**
     * Runs on Default; the per-presentation method switches to Main only for view updates.
     */
    suspend fun applySelectedForPresentation(component: Component?, presentationId: String?, autoNormalStateOfOthers: Boolean = true) {
        withContext(Dispatchers.Default) {
            presentationId?.let {
                getCurrent()?.applySelectedForPresentation(component, it, autoNormalStateOfOthers)
            }
        }
    }

    /**
     * Null when no id has been set or presentations has no entry for it.
     */
    fun getCurrent(): PresentationProperties? {
        return if (::currentPresentationId.isInitialized) presentations[currentPresentationId] else null
    }

    fun addContainer(containerView: ContainerView<*>) {
        getCurrent()?.addContainer(containerView)
    }

    /**
     * Falls back to the presentation selected in the current state; if both are null, no event is
     * sent and no listener is called.
     */
    fun openPresentation(presentationId: String?) {
        val id = presentationId ?: getCurrent()?.selectedPresentationId
        id?.let {
	        PLYManager.newEvent(PLYEvent.PresentationOpened(id))
	        listeners.lastOrNull()?.onOpenPresentation(id)
        }
    }

    fun login() {
	    PLYManager.newEvent(PLYEvent.LoginTapped)
        loginTappedHandler?.let {
            it(getCurrentFragment()?.activity) { _ ->
                listeners.lastOrNull()?.hideProgress()
                listeners.lastOrNull()?.onRefresh()
            }
        }
    }

    /**
     * Falls back to the selected plan, then looks up the first plan with that vendorId across all
     * stored products. An unknown id sends no event and no purchase. The event carries the owning
     * product and the plan's price and introductory details.
     */
    fun onPurchase(productId: String?) {
        val id = productId ?: getCurrent()?.selectedPlanId

        id?.let {
            PLYManager.storage.products.flatMap { product -> product.plans }.find { plan -> plan.vendorId == id }?.let { plan ->

	            PLYManager.newEvent(
		            PLYEvent.PurchaseTapped(
			            PLYManager.storage.products.find { product -> product.plans.find { productPlan -> productPlan.vendorId == id } != null },
			            ProductProperty(plan.price,
				            plan.priceCurrency,
				            plan.introductoryPrice(),
				            plan.introductoryPeriod(),
				            plan.introductoryDuration(),
				            plan.introductoryCycles(),
				            plan.store_product_id,
				            plan.vendorId)
		            )
	            )
	            // If a completion handler is set, it decides whether payment proceeds; otherwise
	            // the listener purchases straight away.
	            purchaseCompletionHandler?.let {
                    it(getCurrentFragment()?.activity) { processToPayment ->
                        if (processToPayment) {
                            listeners.lastOrNull()?.onPurchase(plan)
                        } else {
                            listeners.lastOrNull()?.hideProgress()
                        }
                    }
	            } ?: run {
		            listeners.lastOrNull()?.onPurchase(plan)
	            }
            }
        }
    }

    fun restore() {
        listeners.lastOrNull()?.onRestore()
    }

    /**
     * The prefix check covers both http and https; any other scheme goes to the external deep link
     * path, and a null url does nothing.
     */
    fun navigate(action: Action) {
        action.url?.let { urlString ->
            if (action.url?.startsWith("http") == true) {
                // Open http(s) links in a web view
                listeners.lastOrNull()?.onOpenWebView(action.title, urlString)
            } else {
                // Open as deeplink because of custom URL like for example : tel://xxxx
                listeners.lastOrNull()?.onOpenExternalDeepLink(urlString)
            }
        }
    }

    fun openPromoCode() {
        listeners.lastOrNull()?.onOpenPromoCode()
    }

    /**
     * With forAll, listeners close newest first, iterating over a copy so listeners removing
     * themselves during onClose do not disturb the loop.
     */
    fun close(forAll: Boolean = false) {
        if(forAll) {
            listeners.toList().asReversed().forEach {
                it.onClose()
            }
        } else {
            listeners.lastOrNull()?.onClose()
        }
    }

    /**
     * Returns null for a null id or when no stored plan has that vendorId; the first match across
     * products wins.
     */
    fun getPlan(vendorId: String?): PLYPlan? {
        vendorId ?: return null

        return PLYManager.storage.products.flatMap { it.plans }.find { plan -> plan.vendorId == vendorId }
    }

	/**
	 * Only listeners that are fragments count; the most recently added one is returned.
	 */
	fun getCurrentFragment(): Fragment? {
		return listeners.filterIsInstance<Fragment>().lastOrNull()
	}

    /**
     * With a stored view, only that view is reset, passing through normal before its saved state,
     * and the pair is cleared. Without one, every container of the current presentation goes to
     * normal.
     */
    fun resetToNormalState() {
        val pair = viewWithAction
        if (pair != null) {
            // reset state
            pair.first.updateState(ComponentState.normal)
            pair.first.updateState(pair.second)
            viewWithAction = null
        } else {
            // reset all componentViews
            getCurrent()?.containers?.forEach { containerView ->
                containerView.updateState(ComponentState.normal)
            }
        }
    }

    /**
     * Asks each container of the current presentation to refresh its labels; nothing happens when
     * there is no current presentation.
     */
    fun updateAllLabels() {
        getCurrent()?.containers?.forEach { containerView ->
            containerView.updateLabels()
        }
    }

    /**
     * Delegates to the current presentation's focus logic; nothing happens without a current
     * presentation.
     */
    fun setupFocus() {
        getCurrent()?.apply {
            setupFocus()
        }
    }
}
