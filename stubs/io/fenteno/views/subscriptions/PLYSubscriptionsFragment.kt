// Stand-in for the purchase SDK's subscriptions page (io.fenteno.views.subscriptions): the store
// stand-in holds no subscription, so it says so.
package io.fenteno.views.subscriptions

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.fenteno.managers.PLYManager

class PLYSubscriptionsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            text = PLYManager.storage.subscriptions.joinToString("\n") { it.plan.vendorId ?: it.plan.id }.ifEmpty { "No subscription" }
        }
}
