/*
 * Shows one library entry as a cell in a horizontal shelf list. The companion factory inflates the
 * cell layout and attaches the shared presenter. Each call to update then either fills the cell
 * from a LibraryBox or blanks it. For a box, a tap passes that box to the presenter, the title is
 * set, and the background drawable is tinted with the first colour found along a fallback chain.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.shelf

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lb.auto_fit_textview.AutoResizeTextView
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.NomadPlusLibraryListMvpPresenter
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.UIUtils
import timber.log.Timber

/**
 * The constructor is private, so cells are built only through newInstance.
 */
class LibraryShelfHorizontalChildBoxViewHolder private constructor(itemView: View,
                                                                   private val presenter: NomadPlusLibraryListMvpPresenter):
        BaseListViewHolder<LibraryItem>(itemView) {

    companion object {

        fun newInstance(context: Context,
                        parent: ViewGroup,
                        presenter: NomadPlusLibraryListMvpPresenter): LibraryShelfHorizontalChildBoxViewHolder {
            val inflater = LayoutInflater.from(context)
            // The layout is inflated against the parent so it gets that parent's layout params,
            // but it is not attached to the parent.
            val rootView = inflater.inflate(R.layout.item_library_shelf_horizontal_child_box, parent, false)
            return LibraryShelfHorizontalChildBoxViewHolder(rootView, presenter)
        }

    }

    override fun update(position: Int, item: LibraryItem) {
        if (item is LibraryBox) {

            // The listener is set again on every bind, so a reused cell reports the box it
            // currently shows.
            itemView.setOnClickListener { presenter.onItemClicked(item) }

            itemView.findViewById<AutoResizeTextView>(R.id.txt_title).text = item.title

            //Applying box color if available
            val boxOrParentWithColorCode = item.parentBox?.colorCode ?: item.colorCode ?: AppThemeManager.getMainColorAsHex()
            // The parent box's colour wins, then the box's own colour, then the main theme colour.
            // For example, with no parent and a box colour of "#FF0000" the tint is red. Tinting
            // is skipped if all three are null.
            boxOrParentWithColorCode?.let {
                try {
                    // parseColor throws on a string it cannot read. The catch below logs it and
                    // leaves the tint as it was.
                    val parsedBackgroundColor = Color.parseColor(it)
                    UIUtils.tintDrawableMutate(itemView.findViewById<View>(R.id.backgound_image)?.background, parsedBackgroundColor)
                } catch (e: Exception) {
                    Timber.e("Could not parse background color")
                }
            }
        } else {
            // Items that are not boxes get an empty title and a transparent tint, so a reused cell
            // shows nothing left over.
            itemView.findViewById<AutoResizeTextView>(R.id.txt_title).text = ""
            UIUtils.tintDrawableMutate(itemView.findViewById<View>(R.id.backgound_image)?.background, Color.TRANSPARENT)
        }
    }
}
