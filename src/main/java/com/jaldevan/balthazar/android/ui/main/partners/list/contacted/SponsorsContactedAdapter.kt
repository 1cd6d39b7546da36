/*
 * Feeds SponsorContactedItem rows to a RecyclerView. Every row is a SponsorContactedViewHolder
 * built with the same presenter and tablet flag, and each bind looks up the item by position and
 * hands it to the holder's update.
 */
package com.jaldevan.balthazar.android.ui.main.partners.list.contacted

import android.view.ViewGroup
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.ui.main.partners.list.SponsorGridMvp

class SponsorsContactedAdapter(private val presenter: SponsorGridMvp.IPresenter, private val isTablet:Boolean) : BaseListAdapter<BaseListViewHolder<SponsorContactedItem>, SponsorContactedItem>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListViewHolder<SponsorContactedItem> {
        return SponsorContactedViewHolder.newInstance(parent.context, parent, presenter, isTablet)
    }

    override fun onBindViewHolder(holder: BaseListViewHolder<SponsorContactedItem>, position: Int) {
        // getItemAt supplies the item for this position, and the work is delegated to the
        // three-argument overload.
        this.onBindViewHolder(holder, position, getItemAt(position))
    }

    fun onBindViewHolder(holder: BaseListViewHolder<SponsorContactedItem>, itemPosition: Int,
                         item: SponsorContactedItem) {
        // Holders of any other type are left unbound, although onCreateViewHolder only ever
        // creates this type.
        if (holder is SponsorContactedViewHolder) {
            holder.update(itemPosition, item)
        }
    }
}
