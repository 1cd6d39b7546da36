/*
 * Supplies list rows for analysis entries, each a pair of an ApiTestAnalysisMessage and an
 * optional MediaWithFile; every row holder is built by ResultsAnalysisItemViewHolder.newInstance
 * with this adapter's presenter and insideJobContent flag.
 */
package com.jaldevan.balthazar.android.ui.main.results.dimensionTest.analysis

import android.view.ViewGroup
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiTestAnalysisMessage
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.ui.main.results.dimensionTest.ResultsAnalysisMvp

/**
 * insideJobContent is fixed at construction, so every row this adapter creates uses the same
 * layout choice.
 */
class ResultsAnalysisAdapter(presenter: ResultsAnalysisMvp.IPresenter, val insideJobContent : Boolean) :
    BaseListAdapter<BaseListViewHolder<Pair<ApiTestAnalysisMessage,
            MediaWithFile?>>, Pair<ApiTestAnalysisMessage,
            MediaWithFile?>>() {

    private val presenter : ResultsAnalysisMvp.IPresenter = presenter

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListViewHolder<Pair<ApiTestAnalysisMessage,
            MediaWithFile?>> {
        return ResultsAnalysisItemViewHolder.newInstance(parent.context, parent, presenter, insideJobContent)
    }


}
