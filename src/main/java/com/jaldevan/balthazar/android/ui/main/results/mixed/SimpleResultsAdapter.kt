/*
 * Feeds category progressions into result rows, choosing the holder type by app flavor and passing
 * each row the ContentType given with the latest item list.
 */
package com.jaldevan.balthazar.android.ui.main.results.mixed

import android.view.ViewGroup
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.utils.FlavorUtils

class SimpleResultsAdapter(
        presenter: SimpleResultsMvp.IPresenter
) : BaseListAdapter<BaseListViewHolder<CategoryWithIconContentProgression>, CategoryWithIconContentProgression>() {

    /**
     * lateinit: setItemList(items, type) must run before any row is bound, or onBindViewHolder
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var contentType : ContentType


    private val presenter: SimpleResultsMvp.IPresenter

    init {
        this.presenter = presenter
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListViewHolder<CategoryWithIconContentProgression> {
        if(FlavorUtils.isAppConcoursAvenir()) {
            return SimpleMultiResultsViewHolder.newInstance(parent.context, parent, presenter)
        }else {
            return SimpleResultsViewHolder.newInstance(parent.context, parent, presenter)
        }
    }

    /**
     * Only the two known holder types get bound, both with the stored contentType; any other
     * holder is left as created.
     */
    override fun onBindViewHolder(holder: BaseListViewHolder<CategoryWithIconContentProgression>, position: Int) {
        if (holder is SimpleResultsViewHolder) {
            val item = getItemAt(position)
            holder.update(position, item, contentType)
        } else if (holder is SimpleMultiResultsViewHolder) {
            val item = getItemAt(position)
            holder.update(position, item, contentType)
        }
    }

    fun setItemList( items: ArrayList<CategoryWithIconContentProgression>, resultContentType : ContentType) {
        // The type is stored before the list reaches the base class, so rows bound after this
        // update read the new type.
        contentType = resultContentType
        super.setItemList(items)
    }


}
