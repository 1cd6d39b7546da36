/*
 * Binds the header row of a library box list: the title, the description, a tinted icon background
 * and, when one is present, the icon image. Instances are built only through newInstance. It
 * inflates the header layout and fixes whether free-book mode applies for the life of that holder.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.box

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.UIUtils
import com.squareup.picasso.Picasso

class NomadPlusLibraryBoxHeaderViewHolder private constructor(itemView: View, private val freeLibraryBookMode: Boolean) : BaseListViewHolder<LibraryItem>(itemView) {


    override fun update(position: Int, item: LibraryItem?) {

        // Any item that is not a LibraryBox leaves the row untouched.
        if (item is LibraryBox) {
            // The free description replaces the normal one only in free-book mode and only when it
            // is non-empty. For example, free mode with an empty freeLibraryDescription still
            // shows description.
            if (freeLibraryBookMode && !TextUtils.isEmpty(item.freeLibraryDescription)) {
                itemView.findViewById<TextView>(R.id.txt_description).text = item.freeLibraryDescription
            } else {
                itemView.findViewById<TextView>(R.id.txt_description).text = item.description
            }

            itemView.findViewById<TextView>(R.id.txt_title).text = item.title
            if (!TextUtils.isEmpty(item.colorCode)) {
                // Color.parseColor throws IllegalArgumentException when colorCode is non-empty but
                // cannot be parsed.
                UIUtils.tintDrawableMutate(itemView.findViewById<ImageView>(R.id.icon).background, Color.parseColor(item.colorCode))
            } else {
                UIUtils.tintDrawableMutate(itemView.findViewById<ImageView>(R.id.icon).background, AppThemeManager.getMainColor())
            }
            // When iconFile is null, no load is made and the ImageView keeps whatever image it
            // last held.
            item.iconFile?.let {
                Picasso.get().load(it).into(itemView.findViewById<ImageView>(R.id.icon))
            }
        }
    }

    companion object {

        fun newInstance(context: Context, parent: ViewGroup, freeLibraryBookMode: Boolean): NomadPlusLibraryBoxHeaderViewHolder {
            // With attachToRoot false, the parent only supplies layout params; the list adapter
            // attaches the view itself.
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_nomadplus_library_box_header, parent, false)
            return NomadPlusLibraryBoxHeaderViewHolder(itemView, freeLibraryBookMode)
        }
    }
}
