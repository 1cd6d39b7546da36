/*
 * Builds one shelf row: an optional title above a nested RecyclerView of the box's children.
 * newInstance fixes the layout once per holder. A single shelf gets a full-width centred grid with
 * a divider decoration, and any other shelf gets a wrap-content horizontal list aligned to the
 * start. update only swaps the title and the nested list's items, so the layout chosen at creation
 * stays with the holder through every rebind. Taps on children reach the presenter through
 * LibraryShelfHorizontalChildBoxViewHolder.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.shelf

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.NomadPlusLibraryListMvpPresenter
import com.jaldevan.balthazar.android.utils.TabletUtils

import kotlinx.android.synthetic.main.item_library_shelf_box.view.*

class LibraryShelfBoxViewHolder private constructor(itemView: View, private val presenter: NomadPlusLibraryListMvpPresenter, private val singleShelf: Boolean):
    BaseListViewHolder<LibraryBox>(itemView) {

    companion object {
        fun newInstance(context: Context, parent: ViewGroup, presenter: NomadPlusLibraryListMvpPresenter, isSingleShelf: Boolean) : LibraryShelfBoxViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_library_shelf_box, parent, false)
            // Inflating with a parent but without attaching still assigns the parent's layout
            // params, so this cast has params to work with.
            val params = view.layoutParams as ViewGroup.LayoutParams
            // This cast needs recycler_view_books to sit directly inside a LinearLayout in the row
            // layout; otherwise it throws ClassCastException.
            val recyclerviewParams = view.recycler_view_books.layoutParams as LinearLayout.LayoutParams

            val layoutManager : RecyclerView.LayoutManager
            if (isSingleShelf) {
                // The span count comes from TabletUtils and depends on whether the device is a
                // tablet.
                layoutManager = GridLayoutManager(view.context, TabletUtils.getDefaultGridSpanCount(TabletUtils.isTablet(context)))
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                recyclerviewParams.gravity = Gravity.CENTER

                // The decoration is added once here rather than in update, so rebinding never
                // stacks extra dividers; the !! throws if the drawable cannot be loaded.
                val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
                dividerItemDecoration.setDrawable(ContextCompat.getDrawable(view.context, R.drawable.divider_12dp)!!)
                view.recycler_view_books.addItemDecoration(dividerItemDecoration)

            } else {
                layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                recyclerviewParams.gravity = Gravity.START
            }



            view.recycler_view_books.layoutManager = layoutManager
            // Each holder owns one nested adapter, made here; update gets it back by casting.
            view.recycler_view_books.adapter = ListBooksAdapter(presenter)

            return LibraryShelfBoxViewHolder(view, presenter, isSingleShelf)
        }
    }

    override fun update(position: Int, item: LibraryBox?) {
        // A null item returns early and leaves whatever the previous bind displayed.
        if (item == null) return

        if (singleShelf) {
            // The title is hidden in single-shelf mode and shown with the box title otherwise.
            itemView.txt_title.visibility = View.GONE
        } else {
            itemView.txt_title.visibility = View.VISIBLE
            itemView.txt_title.text = item.title
        }

        val adapter = (itemView.recycler_view_books.adapter as ListBooksAdapter)
        // A box with null children gets an empty list, so a recycled row shows none of its
        // previous books.
        if (item.children != null) {
            adapter.setItemList(item.children)
        } else {
            adapter.setItemList(listOf())
        }

        // Forces the nested list to rebind every child after the swap.
        adapter.notifyDataSetChanged()

    }

    private class ListBooksAdapter(private val presenter: NomadPlusLibraryListMvpPresenter) : BaseListAdapter<LibraryShelfHorizontalChildBoxViewHolder, LibraryItem>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): LibraryShelfHorizontalChildBoxViewHolder {
            // Child cells get the same presenter as the screen, so their taps reach the screen's
            // presenter.
            return LibraryShelfHorizontalChildBoxViewHolder.newInstance(parent.context, parent, presenter)
        }
    }
}
