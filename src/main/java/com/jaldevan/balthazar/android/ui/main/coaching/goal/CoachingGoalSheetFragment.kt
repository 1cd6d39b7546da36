/*
 * Bottom sheet where the user picks a coaching objective from radio buttons and saves it. The
 * fragment creates its presenter in onCreate, attaches itself as the view and drops the view in
 * onDestroyView and the presenter in onDestroy. Each onResume asks the presenter for data, which
 * comes back through setCoachingObjectivesOptions. That method rebuilds the radio group and gives
 * each button its list index as id. The save button sends the checked id to the presenter.
 * Progress and result callbacks then toggle the button and either dismiss the sheet or open an
 * error dialog.
 */
package com.jaldevan.balthazar.android.ui.main.coaching.goal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RadioGroup

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.stats.CoachingObjective
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedButtonView
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedCenteredImageRadioButton
import com.jaldevan.balthazar.android.utils.ErrorUtils

import timber.log.Timber

class CoachingGoalSheetFragment: BottomSheetDialogFragment(), RadioGroup.OnCheckedChangeListener,
    CoachingGoalMvp.IView {

    protected var presenter: CoachingGoalMvp.IPresenter? = null

    protected fun createPresenter(): CoachingGoalMvp.IPresenter {
        return CoachingGoalPresenter(
            DatasourceFactory.statsManager(context),
            DatasourceFactory.analyticsManager(context),
            DatasourceFactory.loginDatasource(context),
            DatasourceFactory.getUserSessionManager(context),
            DatasourceFactory.getNetworkManager(context),
            DatasourceFactory.getStaticContentManager(context))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    /**
     * This hook runs before onCreateView, so the presenter has a view even before the layout
     * exists; onViewCreated attaches again.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        presenter?.attachView(this)
        return super.onGetLayoutInflater(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.presenter?.attachView(this)
        try {
            // Once laid out, show the sheet fully expanded
            view.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        try {
                            // The listener is removed first, so the sheet is expanded only on the
                            // first layout pass.
                            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            val bottomSheet = (dialog as BottomSheetDialog)
                                .findViewById<View>(R.id.design_bottom_sheet)
                                as FrameLayout
                            val bottomSheetBehavior: BottomSheetBehavior<*> =
                                BottomSheetBehavior.from(bottomSheet)
                            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                            // A zero peek height leaves no partly visible collapsed state, so the
                            // sheet is shown either fully expanded or not at all.
                            bottomSheetBehavior.peekHeight = 0
                        } catch(e: Exception) {
                            Timber.e("Could not fix BottomSheetDialog height")
                        }
                    }
                })
        } catch(e: Exception) {
            Timber.e("Could not fix BottomSheetDialog height")
        }
    }

    /**
     * Detaching here pairs with the attach in onViewCreated, while the presenter itself lives
     * until onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        this.presenter?.detachView()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.presenter = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.sheet_coaching_goal, container) as ViewGroup
        v.findViewById<View>(R.id.btn_validate).setOnClickListener { onSaveButtonClicked() }
        return v
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume rebuilds the options, because setCoachingObjectivesOptions
        // first clears the group.
        this.presenter?.loadData()
    }

    private fun onSaveButtonClicked() {
        // Because each button's id is its list index, the checked id is the index saveSelection
        // needs, or -1 when nothing is checked.
        this.presenter?.saveSelection(requireView().findViewById<RadioGroup>(R.id.radio_group)
            .checkedRadioButtonId)
    }

    override fun closeSheet() {
        dismissAllowingStateLoss()
    }

    override fun setCoachingObjectivesOptions(objectives: List<CoachingObjective>, userCoachingObjective: CoachingObjective?) {
        requireView().findViewById<RadioGroup>(R.id.radio_group).removeAllViews()
        objectives.forEachIndexed{ index, item ->
            val rb = LayoutInflater.from(context)
                .inflate(R.layout.item_coaching_goal_radio, requireView().findViewById<ViewGroup>(R.id.radio_group), false) as ThemedCenteredImageRadioButton
            rb.text = item.label
            // A button is checked when the user's current objective matches it by value or by id;
            // for example, a user objective whose id equals the third item's id checks the button
            // with id 2.
            rb.isChecked = userCoachingObjective != null
                    && (userCoachingObjective.value == item.value || userCoachingObjective.id == item.id)
            // The id 0 for the first item, 1 for the second and so on, links a button back to its
            // position in objectives.
            rb.id = index
            requireView().findViewById<RadioGroup>(R.id.radio_group).addView(rb)
        }
        // Save starts enabled only if the user's current objective matched one option; otherwise
        // it waits for a check.
        requireView().findViewById<ThemedButtonView>(R.id.btn_validate).isEnabled =
            requireView().findViewById<RadioGroup>(R.id.radio_group).checkedRadioButtonId != -1
        requireView().findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener(this)
    }

    override fun displayError(error: Error) {
        val dialog = SimpleDialogFragment.newInstance(
            getString(R.string.common_errorView_title_text), ErrorUtils.getErrorMessage(context, error))
        dialog.show(fragmentManager!!, "SimpleDialogFragment")
    }

    override fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar_goal).visibility = View.VISIBLE
        // Disabling save while a request is in flight stops a second save of the same choice.
        requireView().findViewById<ThemedButtonView>(R.id.btn_validate).isEnabled = false
    }

    override fun hideProgress() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar_goal).visibility = View.GONE
        requireView().findViewById<ThemedButtonView>(R.id.btn_validate).isEnabled = true
    }

    /**
     * Keeps the save button in step with the group: any checked id enables it, and -1, meaning the
     * check was cleared, disables it.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        requireView().findViewById<ThemedButtonView>(R.id.btn_validate).isEnabled = checkedId != -1
    }

}
