/*
 * Binds one row of the sponsor list from a SponsorInfoWithMedias. The row shows the title and
 * excerpt, reports clicks to the presenter with the bound sponsor and position, and shows a logo
 * taken from the sponsor's first media. The adapter creates holders through newInstance and calls
 * update on every bind. The logo is loaded from the local file when it exists; otherwise a
 * download is started through SponsorUtils. currentItem is the state shared with the click
 * listener and the download callbacks, so they act on whatever the row holds at the time they run.
 */
package com.jaldevan.balthazar.android.ui.main.partners.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.utils.SponsorUtils
import com.squareup.picasso.Picasso
import java.io.File

@Deprecated(message = "Use MyFuture fragment")
class SponsorListViewHolder private constructor(itemView: View,
                                                private val presenter: SponsorGridMvp.IPresenter,
                                                private val isTablet: Boolean) : BaseListViewHolder<Any>(itemView) {

    companion object {

        fun newInstance(context: Context, parent: ViewGroup, presenter: SponsorGridMvp.IPresenter,
                        isTablet: Boolean): SponsorListViewHolder {
            val view = LayoutInflater.from(context).inflate(
                    R.layout.item_sponsor_list, parent, false)
            return SponsorListViewHolder(view, presenter, isTablet)
        }
    }

    /**
     * Replaced on every bind. Callbacks compare it by identity with the item they were created
     * for, to detect that the row has been reused.
     */
    private var currentItem: SponsorInfoWithMedias? = null

    override fun update(position: Int, item: Any) {
        // item is typed Any here, so this resolves to the public three-argument overload, not to
        // the private one.
        update(position, item, -1)
    }

    fun update(position: Int, item: Any, selectedPosition: Int) {
        if (item is SponsorInfoWithMedias) {
            // item is smart-cast to SponsorInfoWithMedias, so this calls the private overload and
            // does not recurse. Items of any other type are ignored, and the row keeps its
            // previous content.
            update(position, item, selectedPosition)
        }
    }

    private fun update(position: Int, item: SponsorInfoWithMedias, selectedPosition: Int) {
        this.currentItem = item
        val sponsorInfo = item.sponsorInfo

        itemView.findViewById<TextView>(R.id.item_partners_list_title_textview).text = sponsorInfo?.title
                ?: ""
        itemView.findViewById<TextView>(R.id.item_partners_list_excerpt_textview).text = sponsorInfo?.excerpt
                ?: ""

        // The listener reads currentItem when clicked, but the position is fixed at bind time.
        itemView.setOnClickListener {
            presenter.onPartnerClicked(currentItem, position)
        }

        val logoImageView = itemView.findViewById<ImageView>(R.id.item_partners_list_logo_imageview)
        // Clears the previous sponsor's logo first, so a recycled row shows no stale image while a
        // download is pending.
        logoImageView.setImageResource(0)
        val medias = item.medias
        if (medias.isNotEmpty()) {
            // Only the first media is used as the logo. It must be a MediaWithFile or null for
            // this cast to succeed.
            val logoFile = medias[0] as MediaWithFile?

            if (logoFile?.mediaFile?.exists() == true) {
                setLogoImage(logoFile.mediaFile!!)
            } else {
                val media = logoFile?.media
                // With no media or an empty download URL, nothing is requested and the logo stays
                // cleared.
                if (media != null && !TextUtils.isEmpty(media.downloadUrl())) {
                    // The download may finish after this row has been rebound to another item,
                    // so the result is only applied while the row still shows this item.
                    SponsorUtils.forceMediaDownloading(itemView.context, media, object : NetworkCallback<File> {
                        override fun onSuccess(response: File) {
                            if (currentItem === item) {
                                setLogoImage(response)
                            }
                        }

                        override fun onError(error: Error) {
                            if (currentItem === item) {
                                itemView.findViewById<ImageView>(R.id.item_partners_list_logo_imageview)
                                        .setImageDrawable(null)
                            }
                        }
                    })
                }
            }
        } else {
            itemView.findViewById<ImageView>(R.id.item_partners_list_logo_imageview).setImageDrawable(null)
        }
    }

    /**
     * Picasso decodes the file off the main thread and sets it on the logo view once it is ready.
     */
    private fun setLogoImage(logoFile: File) {
        Picasso.get()
                .load(logoFile)
                .into(itemView.findViewById<ImageView>(R.id.item_partners_list_logo_imageview))
    }

}
