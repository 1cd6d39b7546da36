/*
 * Binds one analysis entry into a row: the message title, an optional icon loaded with Picasso
 * from the paired media file, and the message comment rendered in a web view through a mustache
 * template. newInstance picks one of two row layouts from insideJobContent, and update looks up
 * each view by id and skips the icon or the web view when the chosen layout lacks it, so one
 * holder class serves both layouts.
 */
package com.jaldevan.balthazar.android.ui.main.results.dimensionTest.analysis

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiTestAnalysisMessage
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedTintedImageView
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData
import com.jaldevan.balthazar.android.ui.main.results.dimensionTest.ResultsAnalysisMvp
import com.squareup.picasso.Picasso

class ResultsAnalysisItemViewHolder(
        itemView: View,
        presenter: ResultsAnalysisMvp.IPresenter
) : BaseListViewHolder<Pair<ApiTestAnalysisMessage, MediaWithFile?>>(itemView) {


    companion object {

        fun newInstance(context: Context, parent: ViewGroup, presenter: ResultsAnalysisMvp.IPresenter
                        , insideJobContent: Boolean): ResultsAnalysisItemViewHolder {

            val itemView = if (insideJobContent) {
                LayoutInflater.from(context).inflate(R.layout.item_result_analysis_job, parent, false)
            } else {
                LayoutInflater.from(context).inflate(R.layout.item_result_analysis, parent, false)
            }
            return ResultsAnalysisItemViewHolder(itemView, presenter)
        }
    }



    /**
     * A null item leaves the row untouched, so whatever an earlier bind showed stays on screen.
     */
    override fun update(position: Int, item: Pair<ApiTestAnalysisMessage, MediaWithFile?>?) {
        item?.let {
            itemView.findViewById<TextView>(R.id.txt_title).text = it.first.title

            if (itemView.findViewById<ThemedTintedImageView>(R.id.icon) != null) {
                // With no media file the icon is hidden and its image cleared, so a recycled row
                // does not keep a previous entry's picture.
                if (it.second?.mediaFile != null) {
                    itemView.findViewById<ThemedTintedImageView>(R.id.icon).visibility = View.VISIBLE
                    Picasso.get().load(it.second?.mediaFile).into(itemView.findViewById<ImageView>(R.id.icon))
                } else {
                    itemView.findViewById<ThemedTintedImageView>(R.id.icon).visibility = View.GONE
                    itemView.findViewById<ThemedTintedImageView>(R.id.icon).setImageResource(0)
                }
            }

            if (itemView.findViewById<BalthazarWebView>(R.id.content_web_view) != null) {
                // The comment is reloaded into the web view on every bind, replacing the content
                // of whichever entry the row showed before.
                val webViewData = SimpleMustacheData.create("", it.first.comment)
                itemView.findViewById<BalthazarWebView>(R.id.content_web_view).loadMustacheTemplate(BalthazarWebViewTemplate.COURSE, webViewData)
            }
        }
    }

}
