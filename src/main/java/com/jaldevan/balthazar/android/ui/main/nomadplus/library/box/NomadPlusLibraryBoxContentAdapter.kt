/*
 * Lists a library box's contents beneath a header built from the box itself. setItemList puts the
 * box at index 0 of the given list and stores the free mode flag. getItemViewType then types
 * position 0 as the header, nested boxes as box or media box rows, and everything else as a book.
 * onCreateViewHolder builds the holder for each type, passing false to the box holders, and
 * onBindViewHolder binds every row, the header included, with its own item.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.box

import android.content.Context
import android.view.ViewGroup

import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.NomadPlusLibraryBoxViewHolder
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.NomadPlusLibraryListMvpPresenter
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.NomadPlusLibraryMediaBoxViewHolder

/**
 * Adapter for the content of a library box
 * It needs the LibraryBox itself to display it into the header
 */
class NomadPlusLibraryBoxContentAdapter(private val presenter: NomadPlusLibraryListMvpPresenter) : BaseListAdapter<BaseListViewHolder<LibraryItem>, LibraryItem>() {

    /**
     * Read only when a header holder is created, so it is stored before the list reaches the base
     * adapter.
     */
    private var isFreeLibraryBookMode : Boolean = false

    /**
     * There is no separator type here; TYPE_BOOK is both the default in getItemViewType and the
     * else branch in onCreateViewHolder.
     */
    private val TYPE_HEADER: Int = -1
    private val TYPE_BOOK: Int = 1
    private var TYPE_BOX = 0
    private val TYPE_MEDIABOX = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListViewHolder<LibraryItem> {
        var viewHolder:BaseListViewHolder<LibraryItem>

        when(viewType) {

            TYPE_MEDIABOX -> {
                viewHolder = NomadPlusLibraryMediaBoxViewHolder.newInstance(parent.context, parent, this.presenter, false)
            }

            TYPE_BOX -> {
                viewHolder = NomadPlusLibraryBoxViewHolder.newInstance(parent.context, parent, this.presenter, false)
            }
            TYPE_HEADER -> {
                viewHolder = NomadPlusLibraryBoxHeaderViewHolder.newInstance(parent.context, parent, isFreeLibraryBookMode)
            }
            else -> {
                viewHolder = NomadPlusLibraryBookViewHolder.newInstance(parent.context, parent, this.presenter)
            }
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: BaseListViewHolder<LibraryItem>, position: Int) {
        // The !! holds because setItemList only receives non-null LibraryItems, and the header box
        // is one of them.
        val item = getItemAt(position)!!
        holder.update(position, item)
    }

    override fun getItemViewType(position: Int): Int {

        val item = getItemAt(position)

        // Example: [box X, book, nested box, mediabox M] types as header, book, box, media box,
        // and the header row is bound with X.
        var viewType = TYPE_BOOK

        if (position == 0) {
            viewType = TYPE_HEADER
        } else if(item is LibraryBox) {
            viewType = TYPE_BOX
            if ("mediabox".equals(item.type)) {
                viewType = TYPE_MEDIABOX
            }
        }

        return viewType
    }

    /**
     * params :
     *  - 1 => libraryBox shown as the header, inserted at the first position
     *  - 2 => List<LibraryItem> items inside the box, they can be a LibraryBox or a LibraryBook
     *  - 3 => boolean, passed to the header depending of the mode (free or not)
     */
    fun setItemList(libraryBox:LibraryBox, itemList:MutableList<LibraryItem>, freeLibraryBookMode: Boolean) {

        this.isFreeLibraryBookMode = freeLibraryBookMode

        // The caller's list is changed in place, so passing the same list again inserts the box a
        // second time.
        itemList.add(0, libraryBox)
        super.setItemList(itemList)
    }
}
