/*
 * Sets up the extra debug screen: it inflates a fixed layout, then shows, hides or wires each
 * control according to the app configuration, the app flavor and a resource flag. The coaching
 * checkbox is bound to the shared DebugModeManager, so it shows the current value and writes back
 * each change. The reset button submits a profiling form over the network, and only a successful
 * response removes the old free library book locally.
 */
package com.jaldevan.balthazar.android.ui.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiMember
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedCheckboxView
import com.jaldevan.balthazar.android.ui.main.partnership.propress.PropressActivity
import com.jaldevan.balthazar.android.utils.FlavorUtils

class DebugMoreOptionsFragment : Fragment() {

    companion object {
        fun newInstance(): DebugMoreOptionsFragment {
            return DebugMoreOptionsFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_debug_more_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initDebugOptions()
    }

    private fun initDebugOptions() {
        val debugModeManager = DebugModeManager.getInstance(requireContext())

        // Hide N+
        requireView().findViewById<LinearLayout>(R.id.group_nomadplus).visibility = View.GONE

        // Hide resetFreeLibraryBook
        if (DatasourceFactory.contentDatasource(requireContext()).appConfigurations?.freeLibraryAllowed() == true) {
            // The button is wired only when the app configuration exists and allows a free library
            // book; a null configuration or a false value hides it.
            requireView().findViewById<TextView>(R.id.btn_reset_user_free_library_book)
                .setOnClickListener {
                    resetFreeLibraryBook()
                }
        } else {
            requireView().findViewById<TextView>(R.id.btn_reset_user_free_library_book).visibility =
                View.GONE
        }

        // Hide propress if full app
        if (FlavorUtils.isAppUnique()) {
            // The button is shown and linked to PropressActivity only when
            // FlavorUtils.isAppUnique() is true; in every other case it is hidden.
            requireView().findViewById<TextView>(R.id.btn_propress).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btn_propress).setOnClickListener {
                startActivity(PropressActivity.getStartingIntent(requireContext()))
            }
        } else {
            requireView().findViewById<TextView>(R.id.btn_propress).visibility = View.GONE
        }

        // Hide coaching checkbox if not needed
        if (resources.getBoolean(R.bool.isCoachingStatsEnabled)) {
            // The stored value is applied before the listener is attached, so setting the initial
            // state cannot call the setter and rewrite the preference.
            requireView().findViewById<ThemedCheckboxView>(R.id.checkbox_coaching_multiplier).setChecked(
                debugModeManager.isDebugCoachingOptionsMultiplierEnabled()
            )

            requireView().findViewById<ThemedCheckboxView>(R.id.checkbox_coaching_multiplier).setOnCheckedChangeListener { _, isChecked ->
                debugModeManager.setDebugCoachingOptionsMultiplierEnabled(isChecked)
            }
        } else {
            requireView().findViewById<ThemedCheckboxView>(R.id.checkbox_coaching_multiplier).visibility = View.GONE
        }
    }

    /**
     * Sends a profile update that clears userAssociatedAppId and carries the current profilingId,
     * and removes the local book only in onSuccess. Network errors and any exception while
     * building or sending the request are swallowed, which leaves local state unchanged and shows
     * the user nothing.
     */
    private fun resetFreeLibraryBook() {
        try {
            val profileMap = HashMap<String, Any>()
            profileMap["userAssociatedAppId"] = ""
            profileMap["profilingId"] = UserProfileUtils.getValueIdForField(
                DatasourceFactory.loginDatasource(requireContext()), "profilingId"
            )

            DatasourceFactory.getNetworkManager(requireContext()).submitProfilingForm(
                profileMap,
                object : NetworkCallback<ApiMember> {
                    override fun onSuccess(response: ApiMember) {
                        DatasourceFactory.libraryBookManager(requireContext())
                            .removeOldFreeLibraryBook()
                    }

                    override fun onError(error: Error) {
                    }
                }
            )
        } catch (e: Exception) {
        }
    }
}
