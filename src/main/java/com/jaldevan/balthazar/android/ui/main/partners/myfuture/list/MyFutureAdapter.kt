/*
 * A RecyclerView adapter for a mixed list of MyFutureBox and MyFutureSponsor items.
 * getItemViewType turns each item into one of six view types, onCreateViewHolder builds the
 * matching holder, and getSpanSize tells a grid how many columns that type takes. Sponsor rows can
 * be selected: toggleSelection updates two maps, one keyed by position and one keyed by sponsor
 * info id, then redraws the row. onBindViewHolder reads the first map to pass a selected flag to
 * sponsor holders.
 */
package com.jaldevan.balthazar.android.ui.main.partners.myfuture.list

import android.util.SparseArray
import android.view.ViewGroup

import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorCampus
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.MyFutureItemPresenter
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.MyFutureSponsor

class MyFutureAdapter(private val presenter: MyFutureItemPresenter, private val isTablet: Boolean) : BaseListAdapter<BaseListViewHolder<Any>, Any>() {

    /**
     * Selected sponsors keyed by adapter position, so entries refer to positions in the current
     * list.
     */
    private val selectedItems = SparseArray<SponsorInfoWithMedias>()
    /**
     * The campus chosen for each selected sponsor, keyed by its sponsor info id.
     */
    private val selectedCampusBySponsorInfoId = HashMap<String?, SponsorCampus?>()

    companion object {
        const val VIEW_TYPE_SPONSOR = 0
        const val VIEW_TYPE_MYFUTURE_BOX_DEFAULT = 1
        const val VIEW_TYPE_MYFUTURE_BOX_SHELF = 2
        const val VIEW_TYPE_MYFUTURE_BOX_LIBRARY_BOOK = 3
        const val VIEW_TYPE_SPONSOR_HORIZONTAL = 4
        const val VIEW_TYPE_MYFUTURE_BOX_BANNER = 5
    }

    /**
     * Any unknown type, as well as VIEW_TYPE_SPONSOR, falls to the vertical sponsor holder; the
     * result is cast unchecked to the common holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListViewHolder<Any> {
        return when (viewType) {
            VIEW_TYPE_MYFUTURE_BOX_SHELF -> MyFutureBoxShelfViewHolder.newInstance(parent.context, parent, presenter)
            VIEW_TYPE_MYFUTURE_BOX_DEFAULT -> MyFutureBoxDefaultViewHolder.newInstance(parent.context, parent, presenter)
            VIEW_TYPE_MYFUTURE_BOX_LIBRARY_BOOK -> MyFutureBoxLibraryBookViewHolder.newInstance(parent.context, parent, presenter)
            VIEW_TYPE_MYFUTURE_BOX_BANNER -> MyFutureBoxBannerViewHolder.newInstance(parent.context, parent, presenter)
            VIEW_TYPE_SPONSOR_HORIZONTAL -> MyFutureSponsorInfoViewHolder.newInstance(parent.context, parent, presenter, isHorizontalMode = true)
            else -> MyFutureSponsorInfoViewHolder.newInstance(parent.context, parent, presenter, isHorizontalMode = false)
        } as BaseListViewHolder<Any>
    }

    /**
     * The order of checks matters. A "libraryBook" or "banner" box keeps its own type even if it
     * contains other boxes. On phones only, the last sponsor of a box with an odd count goes
     * horizontal: with 3 sponsors the third (3 % 2 == 1) is horizontal, with 4 none are.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItemAt(position)
        return when {
            item is MyFutureBox && "libraryBook" == item.type -> VIEW_TYPE_MYFUTURE_BOX_LIBRARY_BOOK
            item is MyFutureBox && "banner" == item.type -> VIEW_TYPE_MYFUTURE_BOX_BANNER
            item is MyFutureBox && (item.containsOtherBoxes() || "shelf" == item.type || item.forceDisplayAsBoxWithBoxes) -> VIEW_TYPE_MYFUTURE_BOX_SHELF
            item is MyFutureBox -> VIEW_TYPE_MYFUTURE_BOX_DEFAULT
            item is MyFutureSponsor && !isTablet && (item.isLastInBox && item.sponsorCountInParentBox % 2 == 1) ->
                VIEW_TYPE_SPONSOR_HORIZONTAL
            else -> VIEW_TYPE_SPONSOR
        }
    }

    override fun onBindViewHolder(holder: BaseListViewHolder<Any>, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_SPONSOR,
            VIEW_TYPE_SPONSOR_HORIZONTAL -> {
                // The size check skips the lookup when nothing is selected.
                val isSelected = selectedItems.size() != 0 && selectedItems.get(position) != null
                (holder as MyFutureSponsorInfoViewHolder).update(position, getItemAt(position), isSelected)
            }
            else -> {
                holder.update(position, getItemAt(position))
            }
        }
    }

    /**
     * Only vertical sponsors take one column; boxes and horizontal sponsors span the full row.
     * With maxColumnCount 2, a box of 3 sponsors shows two side by side, then the third alone
     * across the row.
     */
    fun getSpanSize(position: Int, maxColumnCount: Int) =
      when (getItemViewType(position)) {
          VIEW_TYPE_SPONSOR -> 1
          else -> maxColumnCount
      }

    /**
     * Returns the new state: true after adding, false after removing.
     */
    fun toggleSelection(position: Int, campus: SponsorCampus?) =
            if (selectedItems.get(position) != null) {
                removeSelectedItem(position)
                false
            }
            else {
                addSelectedItem(position, campus)
                true
            }

    /**
     * Records only a MyFutureSponsor whose sponsorInfo is not null; any other item is left
     * unselected.
     */
    private fun addSelectedItem(position: Int, campus: SponsorCampus?) {
        (getItemAt(position) as? MyFutureSponsor)?.let { myFutureSponsor ->
            myFutureSponsor.sponsorInfo?.let { sponsorInfo ->
                selectedItems.put(position, sponsorInfo)
                // Campus choices are keyed by sponsor info id; a null id or campus is kept here but
                // dropped by getSelectedCampus.
                selectedCampusBySponsorInfoId[sponsorInfo.sponsorInfo?.id()] = campus
                notifyItemChanged(position) // Refresh selection ui
            }
        }
    }

    /**
     * The campus entry is dropped by sponsor info id, while the position is removed and redrawn
     * for any item.
     */
    private fun removeSelectedItem(position: Int) {
        (getItemAt(position) as? MyFutureSponsor)?.let { myFutureSponsor ->
            myFutureSponsor.sponsorInfo?.let { sponsorInfo ->
                selectedCampusBySponsorInfoId.remove(sponsorInfo.sponsorInfo?.id())
            }
        }
        selectedItems.remove(position)
        notifyItemChanged(position) // Refresh selection ui
    }

    /**
     * Uses the same position map that onBindViewHolder reads.
     */
    fun hasSelectedItems() = selectedItems.size() > 0

    /**
     * Entries with a null id or a null campus are skipped.
     */
    fun getSelectedCampus() = selectedCampusBySponsorInfoId.mapNotNull { map -> map.key?.let { key -> map.value?.let { key to it } } }.toMap()

    /**
     * Hands out the adapter's own SparseArray, so later toggles show up in the returned object.
     */
    fun getSelectedSponsorInfoList() = selectedItems

    /**
     * Same test that toggleSelection uses to choose between removing and adding.
     */
    fun isAlreadySelected(position: Int) = selectedItems.get(position) != null
}
