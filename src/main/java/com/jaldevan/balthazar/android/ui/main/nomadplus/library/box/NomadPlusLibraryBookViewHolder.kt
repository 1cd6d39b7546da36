/*
 * Binds one LibraryBook row: a click reports the book to the presenter, the title and subtitle are
 * filled, and the background is tinted with the parent box's color code or else the app's main
 * color. A local icon file is loaded straight away with Picasso. Without one, the image is cleared
 * and SponsorUtils downloads the icon media, and boundItem lets the callback drop a result that
 * arrives after the holder was rebound. newInstance inflates item_nomadplus_library_book and is
 * the only way to build the holder.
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
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.NomadPlusLibraryListMvpPresenter
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.SponsorUtils
import com.jaldevan.balthazar.android.utils.UIUtils
import com.squareup.picasso.Picasso

import java.io.File

/**
 * View holder for item item_nomadplus_library_book
 */
class NomadPlusLibraryBookViewHolder private constructor(itemView: View, private val presenter: NomadPlusLibraryListMvpPresenter) : BaseListViewHolder<LibraryItem>(itemView) {

    /**
     * Holds the last item passed to update and is compared by identity in the download callback;
     * it is set even for items that are not a LibraryBook.
     */
    private var boundItem: LibraryItem? = null

    /**
     * Init the different view
     *
     * @param position : the position in the list
     * @param item : the object to display
     */
    override fun update(position: Int, item : LibraryItem) {

        boundItem = item

        // Items of any other type leave the row as it was last drawn.
        if (item is LibraryBook) {

            itemView.setOnClickListener { presenter.onItemClicked(item) }

            val tvTitle = itemView.findViewById<View>(R.id.txt_title) as TextView
            tvTitle.text = item.title

            val tvDesc = itemView.findViewById<View>(R.id.txt_description) as TextView
            tvDesc.text = item.subtitle

            // The safe calls make a missing parent box count as empty, so it gets the main color;
            // a non-empty code must be a format Color.parseColor accepts, or parseColor throws.
            if (!TextUtils.isEmpty(item.parentBox?.colorCode)) {

                // Both branches tint the background on every bind, so a recycled row never keeps
                // the previous item's color.
                val drawable = itemView.findViewById<View>(R.id.backgound_image).background
                UIUtils.tintDrawableMutate(drawable, Color.parseColor(item.parentBox?.colorCode))

            } else {
                val drawable = itemView.findViewById<View>(R.id.backgound_image).background
                UIUtils.tintDrawableMutate(drawable, AppThemeManager.getMainColor())
            }


            if (item.iconFile != null) {
                Picasso.get().load(item.iconFile!!).into(itemView.findViewById(R.id.image) as ImageView)
            } else {

                (itemView.findViewById(R.id.image) as ImageView).setImageResource(0)

                // The image was just cleared so that a recycled row shows no stale icon while this
                // download runs; on error nothing is done and the image stays empty.
                SponsorUtils.forceMediaDownloading(itemView.context, item.iconMedia, object : NetworkCallback<File> {
                    override fun onSuccess(response: File?) {

                        if (response != null && boundItem === item) {
                            // The view is looked up when the download finishes; the image is only
                            // set if the holder is still bound to this item.
                            Picasso.get().load(response).into(itemView.findViewById(R.id.image) as ImageView)
                        }
                    }
                    override fun onError(error: Error?) { }


                })

            }
        }
    }


    companion object {

        /**
         * Inflates without attaching to the parent, which is what RecyclerView expects.
         */
        fun newInstance(context: Context, parent: ViewGroup, presenter: NomadPlusLibraryListMvpPresenter): NomadPlusLibraryBookViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_nomadplus_library_book, parent, false)
            return NomadPlusLibraryBookViewHolder(view, presenter)
        }
    }
}
