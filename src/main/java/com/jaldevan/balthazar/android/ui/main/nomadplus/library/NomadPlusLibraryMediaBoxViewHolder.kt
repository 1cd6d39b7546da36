/*
 * Binds one library box row in a list: a click on the row goes to the presenter, and the box's
 * image is loaded with Picasso, scaled to the ImageView's measured width. If the view has not been
 * laid out yet, loading waits for the first pre-draw pass so that a real width is known. A
 * downloaded local file is preferred over the media's download URL, and the image is cleared when
 * neither exists. The holder is also the Picasso callback: a successful load gives the row its
 * card background, and a failed one only prints the stack trace.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import timber.log.Timber

class NomadPlusLibraryMediaBoxViewHolder private constructor(
        itemView: View,
        private val presenter: NomadPlusLibraryListMvpPresenter,
        private val isRootChildBox: Boolean
) : BaseListViewHolder<LibraryItem>(itemView), Callback {

    override fun update(position: Int, item: LibraryItem) {
        // Items that are not a LibraryBox are left untouched, so the row keeps whatever listener
        // and image it already had.
        if (item is LibraryBox) {
            itemView.setOnClickListener { presenter.onItemClicked(item) }

            val imageView = itemView.findViewById(R.id.image) as ImageView?
            if (imageView!!.width == 0) {
                //width 0 when view is not yet drawn
                try {
                    // The listener removes itself on its first call so the image loads only once,
                    // and it reads the width then, after layout has run; returning true lets that
                    // frame draw.
                    imageView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            itemView.findViewById<ImageView>(R.id.image).viewTreeObserver.removeOnPreDrawListener(this)
                            loadImage(item, itemView.findViewById<ImageView>(R.id.image).width)
                            return true
                        }
                    })
                } catch (e: Exception) {
                    Timber.e("Error displaying MediaBox image")
                }

            } else {
                loadImage(item, imageView.width)
            }
        }
    }

    /**
     * Passing 0 as the target height makes Picasso keep the aspect ratio, so at a width of 300 px
     * a 600×400 image comes out at 300×200, with small rounded corners on every side.
     */
    private fun loadImage(item: LibraryBox, imageWidth: Int) {
        val transformation = RoundedCornersTransformation(itemView.resources.getDimensionPixelSize(R.dimen.spacing_small), 0, RoundedCornersTransformation.CornerType.ALL)

        // With a width of zero or less nothing happens, and any image already shown stays.
        if (imageWidth > 0) {
            if (item.mediaFile != null && item.mediaFile!!.mediaFile!= null && item.mediaFile!!.mediaFile!!.exists()) {
                //Display downloaded image
                try {
                    Picasso.get()
                            .load(item.mediaFile!!.mediaFile!!)
                            .resize(imageWidth, 0)
                            .transform(transformation)
                            .into(itemView.findViewById(R.id.image), this)

                } catch (e: Exception) {
                    Timber.e("Error displaying MediaBox image")
                }

            } else if (item.mediaFile?.media?.downloadUrl() != null) {
                //Image not downloaded yet
                itemView.findViewById<ImageView>(R.id.image)
                        .setImageResource(0)

                //Try to display from URL
                try {
                    Picasso.get()
                            .load(item.mediaFile?.media?.downloadUrl())
                            .resize(imageWidth, 0)
                            .transform(transformation)
                            .into(itemView.findViewById(R.id.image), this)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.e("Error displaying MediaBox image")
                }

            } else {
                //No image to display
                itemView.findViewById<ImageView>(R.id.image)
                        .setImageResource(0)
            }
        }
    }

    /**
     * Picasso calls this for both the file load and the URL load; a cleared row that never loads
     * keeps its old background.
     */
    override fun onSuccess() {
        //Apply border only after image has loaded
        try {
            itemView.setBackgroundResource(R.drawable.backgroundCardLayout)
        } catch (e: Exception) {
            Timber.e("Error applying border after image loaded")
        }

    }

    /**
     * A failed load only prints the error, so the row keeps the image it had before.
     */
    override fun onError(e: Exception?) {
        e?.printStackTrace()
    }

    companion object {
        /**
         * Create a new instance of `NomadPlusLibraryMediaBoxViewHolder` given a context and a parent
         * ViewGroup.
         *
         * @param context Context.
         * @param parent  Parent.
         * @return A new instance of `NomadPlusLibraryMediaBoxViewHolder`.
         */
        fun newInstance(context: Context, parent: ViewGroup, presenter: NomadPlusLibraryListMvpPresenter, isRootChildBox: Boolean): NomadPlusLibraryMediaBoxViewHolder {
            // Passing false for attachToRoot leaves attaching the row to the list; the parent is
            // used only for layout parameters.
            val view = LayoutInflater.from(context).inflate(R.layout.item_nomadplus_library_box_media, parent, false)
            return NomadPlusLibraryMediaBoxViewHolder(view, presenter, isRootChildBox)
        }
    }
}
