/*
 * Defines the contract between the dialog fragment and its presenter. The presenter has one
 * loading method for each input shape. The view has a display method matching each, plus
 * dismissal.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs.schoolInstitut

import androidx.core.util.Pair

import com.jaldevan.balthazar.android.core.model.form.FormField
import com.jaldevan.balthazar.android.core.model.form.FormStep
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface SchoolInstitutNotFoundMvp {

    interface IPresenter : Mvp.IPresenter<IView> {
        /**
         * The profiling form: pairs are grouped by step, and each pair's first element is a field
         * title.
         */
        fun loadData(summaryProfiling: MutableMap<FormStep, MutableList<Pair<String, String>>>)
        fun loadDataStandAlone(currentFormValues: Map<FormField, FormFieldValue<Any>>)
    }

    interface IView : Mvp.IView {
        fun displayFilteredSummary(summary: List<Pair<String, String>>)
        fun dismissDialog()
        /**
         * allFormSteps carries every step, including those absent from the filtered summary.
         */
        fun displayFilteredSummaryWithReturn(summary: Map<FormStep, List<Pair<String, String>>>, allFormSteps: MutableSet<FormStep>)
    }

}
