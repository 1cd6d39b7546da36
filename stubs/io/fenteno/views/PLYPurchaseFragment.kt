// Stand-in for the purchase SDK's purchase page base (io.fenteno.views, billing service): follows
// the purchase state and buys through the store stand-in, which refuses unless a test approves.
package io.fenteno.views

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYAlertMessage
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.State
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan

open class PLYPurchaseFragment : Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Fenteno.purchaseStateLiveData.observe(viewLifecycleOwner) { state -> state?.let { observeState(it) } }
    }

    fun getLifecycleActivity(): FragmentActivity? = activity

    open fun hideProgress() {}

    open fun observeState(state: State) {
        hideProgress()
        when (state) {
            is State.PurchaseFailed -> displayAlert(PLYAlertMessage.InAppError(state.error))
            is State.RestorationFailed -> displayAlert(PLYAlertMessage.InAppError(state.error))
            is State.RestorationNoProducts -> displayAlert(PLYAlertMessage.InAppRestorationNoProducts)
            else -> Unit
        }
    }

    fun purchase(plan: PLYPlan) {
        if (PLYStoreManager.testPurchaseApproval?.invoke(plan) == true) {
            PLYManager.newEvent(PLYEvent.ReceiptValidated)
            Fenteno.livePurchaseData.value = plan
            Fenteno.purchaseStateLiveData.value = State.PurchaseComplete(plan)
        } else {
            Fenteno.purchaseStateLiveData.value = State.PurchaseFailed(PLYError.Purchase("The store is not available"))
        }
    }

    fun displayAlert(message: PLYAlertMessage, onDismiss: (() -> Unit)? = null) {
        val context = context ?: return
        AlertDialog.Builder(context)
            .setMessage(message.message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onDismiss?.invoke() }
            .show()
    }
}
