/*
 * Shows a dialog with a support-email footer and a short, tappable list of selected profile
 * answers, in one of two modes set by a boolean argument. Each factory method stores its input in
 * SharedBundle.tempData and sets the flag. onCreateDialog reads the flag and builds the view, then
 * onResume casts tempData to the type for that mode and passes it to the presenter. The presenter
 * calls back displayFilteredSummaryWithReturn or displayFilteredSummary, and each of these
 * rebuilds groupSummary with one row per entry. Row taps and dismissals are reported to an
 * optional listener.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs.schoolInstitut

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.util.Pair

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.SharedBundle
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.form.FormField
import com.jaldevan.balthazar.android.core.model.form.FormStep
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue
import com.jaldevan.balthazar.android.ui.core.mvp.MvpDialogFragment
import com.jaldevan.balthazar.android.ui.login.LoginActivity
import com.jaldevan.balthazar.android.utils.IntentUtils

import timber.log.Timber

class SchoolInstitutNotFoundDialogFragment : MvpDialogFragment<SchoolInstitutNotFoundMvp.IPresenter>(), SchoolInstitutNotFoundMvp.IView {

    companion object {
        /**
         * Argument key: true selects the profiling-summary mode and false the stand-alone
         * form-values mode. When the key is absent, onCreateDialog treats it as true.
         */
        const val EXTRA_IN_PROFILING = "EXTRA_IN_PROFILING"
        fun newInstanceFromProfiling(context: Context, summary: Map<FormStep, List<Pair<String, String>>>): SchoolInstitutNotFoundDialogFragment {
            val args = Bundle()
            args.putBoolean(EXTRA_IN_PROFILING, true)
            val fragment = SchoolInstitutNotFoundDialogFragment()
            fragment.arguments = args
            // The summary is handed to the dialog through the shared bundle and read back in onResume
            SharedBundle.tempData = summary
            return fragment
        }

        /**
         * Keeps only fields that have a value under their name, in allFormFields order, because
         * mutableMapOf keeps insertion order. For example, three fields where only two names
         * appear in formFieldValues give a two-entry map.
         */
        fun newInstanceStandAlone(context: Context, formFieldValues: MutableMap<String, FormFieldValue<Any>>, allFormFields: MutableList<FormField>): SchoolInstitutNotFoundDialogFragment {
            val args = Bundle()
            args.putBoolean(EXTRA_IN_PROFILING, false)
            val fragment = SchoolInstitutNotFoundDialogFragment()
            fragment.arguments = args
            val values : MutableMap<FormField, FormFieldValue<Any>> = mutableMapOf()
            for (field in allFormFields){
                formFieldValues.get(field.name())?.let { values[field] = it }
            }
            SharedBundle.tempData = values
            return fragment
        }
    }

    /**
     * Defaults to true, so without an arguments bundle onResume takes the profiling branch.
     */
    private var isEditingProfiling = true
    /**
     * Assigned in onCreateDialog, which runs before onResume, so it is ready when the presenter
     * calls the display methods.
     */
    private lateinit var groupSummary: ViewGroup
    private var listener: SchoolInstitutNotFoundDialogFragmentListener? = null

    override fun createPresenter(): SchoolInstitutNotFoundMvp.IPresenter? {
        // The presenter tracks an analytics event when it is constructed.
        return SchoolInstitutNotFoundDialogPresenter(DatasourceFactory.analyticsManager(context))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!)
        val inflater = lifecycleActivity!!.layoutInflater

        // Inflated with no parent because the AlertDialog hosts the view through setView.
        val view = inflater.inflate(R.layout.dialog_school_institute_not_found, null) as ViewGroup

        var arguments = this.arguments
        if (arguments != null) {
            isEditingProfiling = arguments.getBoolean(EXTRA_IN_PROFILING, true)
        }

        groupSummary = view.findViewById(R.id.group_summary)

        val btnClose = view.findViewById<View>(R.id.btn_close)
        btnClose.setOnClickListener { dismissDialog() }

        val txtLabel = view.findViewById<TextView>(R.id.txt_label)
        // The footer text is formatted with the support email address.
        txtLabel.text = getString(R.string.schoolInstituteNotFoundDialog_footer_text, IntentUtils.getEmailSupportAddress(context))

        builder.setCancelable(false)
        builder.setView(view)

        val dialog: AlertDialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }

    /**
     * Runs on every resume, so the summary is redrawn each time. The display methods clear
     * groupSummary first, so rows are not duplicated. A failed cast or any other exception is only
     * logged, and the list stays as it was.
     */
    override fun onResume(){
        super.onResume()
        if (isEditingProfiling) {
            try{
                presenter.loadData(SharedBundle.tempData as MutableMap<FormStep, MutableList<Pair<String, String>>>)
            } catch(e: Exception){
                Timber.e("Could not load member information")
            }
        } else {
            try{
                presenter.loadDataStandAlone(SharedBundle.tempData as Map<FormField, FormFieldValue<Any>>)
            } catch(e: Exception){
                Timber.e("Could not load member information")
            }
        }
    }



    /**
     * Cancelling notifies the listener the same way dismissDialog does, so both exit paths report
     * the dismissal.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onDialogDismissed()
    }

    /**
     * The listener is notified before the dismissal. dismissAllowingStateLoss lets the dismissal
     * go ahead even after the fragment state has been saved.
     */
    override fun dismissDialog() {
        listener?.onDialogDismissed()
        dismissAllowingStateLoss()
    }

    /**
     * Each row's tap sends its own step together with every step of the original summary, so the
     * listener can return to that step. Steps that kept no rows add nothing.
     */
    override fun displayFilteredSummaryWithReturn(summary: Map<FormStep, List<Pair<String, String>>>, allFormSteps: MutableSet<FormStep>) {
        groupSummary.removeAllViews()
        for ((step, fields) in summary) {
            for (field in fields) {
                val view = addSumaryFieldView(field)
                view.setOnClickListener {
                    listener?.returnToStepFromSummary(allFormSteps, step)
                    dismissDialog()
                }
            }
        }
    }
    /**
     * In stand-alone mode there is no step to return to, so tapping a row opens the edit-profiling
     * screen instead.
     */
    override fun displayFilteredSummary(summary: List<Pair<String, String>>) {
        groupSummary.removeAllViews()
        for (field in summary) {
            val view = addSumaryFieldView(field)
            view.setOnClickListener {
                startActivity(LoginActivity.getEditProfilingStartingIntent(context))
                dismissDialog()
            }
        }
    }


    /**
     * Builds one row and adds it to groupSummary itself, because it inflates with attachToRoot
     * false. The row layout must have the title TextView as child 0 and the value as child 1. A
     * value of "true" or "false", in any case, is shown as the yes or no text. For example, "TRUE"
     * is shown as the yes text.
     */
    private fun addSumaryFieldView(field: Pair<String, String>): ViewGroup {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.view_profiling_recap_field, groupSummary, false) as ViewGroup
        val txtTitle = layout.getChildAt(0) as TextView
        val txtValue = layout.getChildAt(1) as TextView

        txtTitle.text = field.first
        var value: String = field.second!!
        if(java.lang.Boolean.TRUE.toString().equals(value, ignoreCase = true)){
            value = getString(R.string.common_alert_yesButton_text)
        } else if (java.lang.Boolean.FALSE.toString().equals(value, ignoreCase = true)) {
            value = getString(R.string.common_alert_noButton_text)
        }
        txtValue.text = value


        groupSummary.addView(layout)

        return layout
    }

    /**
     * Optional: with no listener set, the callbacks are skipped, but the dialog still closes.
     */
    fun setListener(listener: SchoolInstitutNotFoundDialogFragmentListener) {
        this.listener = listener
    }

    interface SchoolInstitutNotFoundDialogFragmentListener {
        fun onDialogDismissed()
        fun returnToStepFromSummary(keys: Set<FormStep>, key: FormStep)
    }

}
