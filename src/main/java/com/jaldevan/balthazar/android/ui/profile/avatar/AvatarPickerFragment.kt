/*
 * Shows the avatars in a four-column grid and returns the chosen one to the host activity. The
 * presenter is built from the content datasource and the static content synchronization
 * datasource. Once the grid is set up, it is asked for the avatars and answers through
 * displayAvatars, which flattens the groups into one list of titles and avatars. Both the span
 * lookup and the adapter read that list, so a title fills a whole row and an avatar one cell. A
 * tap passes the avatar id to the presenter, which can call closeAfterSelection to set the
 * activity result and finish.
 */
package com.jaldevan.balthazar.android.ui.profile.avatar

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.ui.core.mvp.MvpFragment
import com.squareup.picasso.Picasso

/**
 * Grid of the avatars, under a title per media group. The chosen avatar id goes back to the
 * caller as RESULT_DATA_AVATAR_ID.
 */
class AvatarPickerFragment : MvpFragment<AvatarPickerMvp.IPresenter>(), AvatarPickerMvp.IView {

    companion object {
        /**
         * Columns of the grid; also the span of a title row and the divisor for the cell height.
         */
        private const val SPAN_COUNT = 4

        fun newInstance() = AvatarPickerFragment()
    }

    /**
     * A group title (String) or an avatar (MediaWithFile) per cell.
     */
    private val items = mutableListOf<Any>()

    override fun createPresenter(): AvatarPickerMvp.IPresenter {
        return AvatarPickerPresenter(DatasourceFactory.contentDatasource(requireContext()),
                DatasourceFactory.staticContentSynchronizationDatasource(requireContext()))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_simple_list_responsive, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.list_recyclerview)
        val layoutManager = GridLayoutManager(requireContext(), SPAN_COUNT)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // A title takes all four columns and an avatar one; this type test must match
            // getItemViewType.
            override fun getSpanSize(position: Int) = if (items[position] is String) SPAN_COUNT else 1
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = AvatarsAdapter()
        // The progress bar starts hidden, and the presenter can show it through toggleProgress.
        // Loading starts only after the layout manager and adapter exist, so displayAvatars can
        // refresh the adapter.
        toggleProgress(false)
        presenter?.loadAvatars()
    }

    override fun displayAvatars(avatarsByGroup: Map<String, List<MediaWithFile>>) {
        // Rebuilds the list from scratch, in the map's iteration order, and an empty group name
        // adds its avatars with no title above them. For example, group "A" with two avatars and
        // group "" with one give ["A", avatar, avatar, avatar].
        items.clear()
        avatarsByGroup.forEach { (groupName, avatars) ->
            if (groupName.isNotEmpty()) {
                items.add(groupName)
            }
            items.addAll(avatars)
        }
        // When the view is gone nothing is refreshed, but the list is still updated for the next
        // bind.
        view?.findViewById<RecyclerView>(R.id.list_recyclerview)?.adapter?.notifyDataSetChanged()
    }

    override fun toggleProgress(show: Boolean) {
        view?.findViewById<View>(R.id.list_progressbar)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun closeAfterSelection(avatarId: String) {
        // The result is set before finishing, so the caller receives the id.
        activity?.setResult(Activity.RESULT_OK, Intent().putExtra("RESULT_DATA_AVATAR_ID", avatarId))
        activity?.finish()
    }

    private inner class AvatarsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * 0 is a title and 1 an avatar, the values onCreateViewHolder expects.
         */
        override fun getItemViewType(position: Int) = if (items[position] is String) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // A title cell gets a plain TextView; only the image cell gets adjusted bounds and a
            // fixed height.
            val view = if (viewType == 0) TextView(parent.context) else ImageView(parent.context).apply {
                adjustViewBounds = true
                // Square cells: an avatar takes its room before its image is loaded, so it can be tapped.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.width / SPAN_COUNT)
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            if (item is MediaWithFile) {
                // An avatar with no file gets no image loaded.
                item.mediaFile?.let { Picasso.get().load(it).into(holder.itemView as ImageView) }
                // The media id can be null, and it is passed to the presenter as it is.
                holder.itemView.setOnClickListener { presenter?.onAvatarSelected(item.media?.id) }
            } else {
                (holder.itemView as TextView).text = item as String
            }
        }

        override fun getItemCount() = items.size
    }
}
