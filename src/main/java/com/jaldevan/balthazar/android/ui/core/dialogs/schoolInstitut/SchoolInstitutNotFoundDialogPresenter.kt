/*
 * Filters form data down to the fields whose name is in a fixed list, then hands the result to the
 * attached view, if there is one. loadData works on the profiling summary, which is keyed by step,
 * and matches each (title, value) pair back to a field by its title. loadDataStandAlone works on
 * raw field values and turns each one into a display label. An analytics event is tracked once for
 * each presenter instance.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs.schoolInstitut

import android.text.TextUtils

import androidx.core.util.Pair

import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.model.form.FormField
import com.jaldevan.balthazar.android.core.model.form.FormStep
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue
import com.jaldevan.balthazar.android.core.utils.FormUtils
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter

class SchoolInstitutNotFoundDialogPresenter(private val analyticsManager: IAnalyticsManager) : BasePresenter<SchoolInstitutNotFoundMvp.IView>(), SchoolInstitutNotFoundMvp.IPresenter{

    /**
     * These names are compared with FormField.name(), never with titles.
     */
    private val FIELDS_NAMES_DISPLAYED = listOf("country", "zip", "currentDegree")

    init {
        AnalyticsUtils.trackProfilingSchoolInstituteNotFoundClicked(this.analyticsManager)
    }

    override fun loadData(summaryProfiling: MutableMap<FormStep, MutableList<Pair<String, String>>>) {
        val filteredList : MutableMap<FormStep, MutableList<Pair<String, String>>> = mutableMapOf()

        // Lookup is by title, and findLast means that when two fields in a step share a title, the
        // later one decides whether the pair is kept.
        for ((value, element) in summaryProfiling){
            for (pair in element){
                val field = value.fieldList().findLast { it.title() == pair.first}
                if(field != null && FIELDS_NAMES_DISPLAYED.contains(field.name())){
                    if(filteredList[value] == null){
                        filteredList[value] = mutableListOf()
                    }
                    filteredList[value]?.add(pair)
                }
            }
        }
        // Steps with no kept pair are missing from filteredList, but the full key set is still
        // passed so the view can return to any step.
        view?.displayFilteredSummaryWithReturn(filteredList, summaryProfiling.keys)
    }

    override fun loadDataStandAlone(currentFormValues: Map<FormField, FormFieldValue<Any>>){
        val summary = mutableListOf<androidx.core.util.Pair<String, String>>()
        for((key, value) in currentFormValues){
            if(FIELDS_NAMES_DISPLAYED.contains(key.name())){
                val title: String? = key.title()
                val valuePair = FormUtils.getValueAsLabelForField(key, value)
                // TextUtils.isEmpty treats null as empty, so an entry with a null or empty title
                // or label is dropped.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(valuePair)){
                    summary.add(androidx.core.util.Pair(title, valuePair))
                }
            }
        }
        view?.displayFilteredSummary(summary)
    }


}
