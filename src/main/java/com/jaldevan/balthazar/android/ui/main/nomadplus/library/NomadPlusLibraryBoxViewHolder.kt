/*
 * Binds a library box to a list row: its title, subtitle, a click that goes to the presenter, a
 * tinted icon background and the icon image. When there is no local icon file, the icon is cleared
 * and a download is started. boundItem lets the download callback tell whether the row still shows
 * the same box. Rows are created only through newInstance.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.SponsorUtils
import com.jaldevan.balthazar.android.utils.UIUtils
import com.squareup.picasso.Picasso
import java.io.File

class NomadPlusLibraryBoxViewHolder private constructor(itemView: View, private val presenter: NomadPlusLibraryListMvpPresenter, private val isRootChildBox: Boolean) : BaseListViewHolder<LibraryItem>(itemView) {

    /**
     * Holds the item from the latest update call, which the download callback compares by
     * identity.
     */
    private var boundItem: LibraryItem? = null

    override fun update(position: Int, item: LibraryItem?) {
        boundItem = item
        // An item that is not a LibraryBox leaves the row's views as they were, though boundItem
        // is still replaced.
        if(item is LibraryBox) {
            itemView.findViewById<TextView>(R.id.txt_title).text = item.title
            itemView.findViewById<TextView>(R.id.txt_description).text = item.subtitle

            itemView.setOnClickListener { presenter.onItemClicked(item) }

            var colorCode: String? = null
            // A box that is not a direct child of the root prefers its parent's color. A parent
            // code of #FF0000 with an own code of #00FF00 gives #FF0000, and an empty parent code
            // gives #00FF00.
            if(!isRootChildBox) {
                colorCode = if(TextUtils.isEmpty(item.parentBox?.colorCode)) item.colorCode else item.parentBox?.colorCode
            } else {
                colorCode = item.colorCode
            }
            // With no color code at all, the theme's main color is used.
            if(!TextUtils.isEmpty(colorCode)) {
                UIUtils.tintDrawableMutate(itemView.findViewById<ImageView>(R.id.image).background, Color.parseColor(colorCode))
            } else {
                UIUtils.tintDrawableMutate(itemView.findViewById<ImageView>(R.id.image).background, AppThemeManager.getMainColor())
            }

            item.iconFile?.let {
                Picasso.get().load(it).into(itemView.findViewById<ImageView>(R.id.image))
            } ?: run {
                // Clearing the image stops a recycled row from showing the previous box's icon
                // while the download runs.
                itemView.findViewById<ImageView>(R.id.image).setImageResource(0)
                SponsorUtils.forceMediaDownloading(itemView.context, item.iconMedia, object : NetworkCallback<File> {
                    override fun onSuccess(response: File?) {
                        response?.takeIf { boundItem === item }?.let {
                            // The download may finish after this holder has been rebound, so the
                            // icon is only loaded while the holder still shows this item.
                            Picasso.get().load(it).into(itemView.findViewById<ImageView>(R.id.image))
                        }
                    }

                    // A failed download leaves the icon cleared.
                    override fun onError(error: Error) {
                    }
                })
            }
        }
    }

    companion object {

        fun newInstance(context: Context, parent: ViewGroup, presenter: NomadPlusLibraryListMvpPresenter, isRootChildBox: Boolean): NomadPlusLibraryBoxViewHolder {
            // attachToRoot is false because the list attaches the row itself.
            val v = LayoutInflater.from(context).inflate(R.layout.item_nomadplus_library_box, parent, false)
            return NomadPlusLibraryBoxViewHolder(v, presenter, isRootChildBox)
        }
    }

}
