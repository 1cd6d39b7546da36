/*
 * Feeds the root library list: setItemList turns the boxes into a flat list and getItemViewType
 * maps each position to a header, separator, media box or box row. The first entry is a null
 * placeholder for the header. When plus signs are shown, null separator entries also sit between
 * boxes. onCreateViewHolder builds the holder for each view type and onBindViewHolder fills it.
 * The header is bound from libraryBoxesByScore and libraryRootBox, which
 * refreshAffinitaireAndLibraryTitle sets before rebinding only position 0, and separator rows are
 * never updated.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder

class NomadPlusLibraryRootListAdapter(private val presenter: NomadPlusLibraryMvp.IPresenter) : BaseListAdapter<BaseListViewHolder<LibraryItem>, LibraryItem>() {

    /**
     * Header data, null until refreshAffinitaireAndLibraryTitle runs; the header holder receives
     * it as it is, null included.
     */
    private var libraryBoxesByScore : List<LibraryBook>? = null
    private var libraryRootBox : LibraryBox? = null
    /**
     * Set by setItemList; true only when the user is not subscribed and a single product is
     * configured.
     */
    private var showPlusSigns : Boolean = false

    /**
     * These view type codes are returned by getItemViewType and matched in onCreateViewHolder,
     * where any unmatched code, TYPE_BOX included, gets the box holder.
     */
    private val TYPE_HEADER: Int = -1
    private val TYPE_SEPARATOR: Int = 1
    private var TYPE_BOX = 0
    private val TYPE_MEDIABOX = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListViewHolder<LibraryItem> {
        var viewHolder: BaseListViewHolder<LibraryItem>

        when(viewType) {
            TYPE_HEADER -> {
                // The purchase flag is read once, when the header holder is created, not on each
                // bind.
                viewHolder = NomadPlusLibraryHeaderViewHolder.newInstance(parent.context, parent, this.presenter as NomadPlusLibraryListMvpPresenter, this.presenter.isPurchaseEnabled())
            }
            TYPE_SEPARATOR -> {
                viewHolder = SeparatorViewHolder.newInstance(parent.context, parent)
            }
            TYPE_MEDIABOX -> {
                viewHolder = NomadPlusLibraryMediaBoxViewHolder.newInstance(parent.context, parent, this.presenter as NomadPlusLibraryListMvpPresenter, true)
            }
            else -> {
                viewHolder = NomadPlusLibraryBoxViewHolder.newInstance(parent.context, parent, this.presenter as NomadPlusLibraryListMvpPresenter, true)
            }
        }

        return viewHolder

    }

    override fun onBindViewHolder(holder: BaseListViewHolder<LibraryItem>, position: Int) {

        // Separator holders match no branch and keep their inflated layout; box and media box rows
        // always hold a non-null item, so the !! holds for them.
        if (holder is NomadPlusLibraryBoxViewHolder) {

            val libraryBox:LibraryItem = getItemAt(position)!!
            holder.update(position, libraryBox)

        } else if (holder is NomadPlusLibraryHeaderViewHolder) {

            holder.update(libraryBoxesByScore, libraryRootBox)

        } else if (holder is NomadPlusLibraryMediaBoxViewHolder) {

            holder.update(position, getItemAt(position)!!)
        }

    }

    override fun getItemViewType(position: Int): Int {

        val item = getItemAt(position)
        // Position 0 is tested before the null check because the header entry is itself null and
        // would otherwise be typed as a separator.
        if (position == 0) {
            return TYPE_HEADER
        } else if (item == null) {
            return TYPE_SEPARATOR
        } else {
            if (item is LibraryBox) {
                // Only a LibraryBox whose type is exactly "mediabox" gets the media box holder; a
                // null type compares as not equal.
                return if ("mediabox".equals((item as LibraryBox).type)) TYPE_MEDIABOX else TYPE_BOX
            }
            // Non-box items such as books fall back to the box holder.
            return TYPE_BOX
        }
    }

    /**
     * A null item is added at the first position to become the TYPE_HEADER.
     * Null items are added between boxes to show plus signs only when the user isn't subscribed
     * and a single product is configured.
     */
    fun setItemList(libraryBoxList: List<LibraryBox>, alreadySubscribed : Boolean , singleProductConfigured : Boolean) {

        val parsedList : MutableList<LibraryItem?> = ArrayList()

        // Add first element to become a type header
        parsedList.add(0,null)

        showPlusSigns = !alreadySubscribed && singleProductConfigured

        // If plus signs are shown => we add an item null between boxes
        if (showPlusSigns) {

            libraryBoxList.forEachIndexed { index, item ->
                parsedList.add(item)
                // No separator follows a media box or the last box. For example, boxes [A,
                // mediabox M, C] become [null, A, null, M, C], typed as header, box, separator,
                // media box, box.
                if ("mediabox" != item.type && index < libraryBoxList.size - 1) {
                    parsedList.add(null) // Add null item between boxes
                }

            }


            super.setItemList(parsedList)
        } else { // Else we don't add item null between boxes
            parsedList.addAll(libraryBoxList)
            super.setItemList(parsedList)
        }
    }

    fun refreshAffinitaireAndLibraryTitle(libraryBoxesByScore: List<LibraryBook>, rootBox: LibraryBox?) {
        this.libraryBoxesByScore = libraryBoxesByScore
        this.libraryRootBox = rootBox
        // Only the header row is rebound; the box rows are left as they are.
        notifyItemChanged(0)
    }

    private class SeparatorViewHolder(itemView: View) : BaseListViewHolder<LibraryItem>(itemView) {

        override fun update(position: Int, item: LibraryItem) {}

        companion object {
            fun newInstance(context: Context, parent: ViewGroup): SeparatorViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.item_nomadplus_library_plus_sign, parent, false)
                return SeparatorViewHolder(view)

            }
        }
    }
}
