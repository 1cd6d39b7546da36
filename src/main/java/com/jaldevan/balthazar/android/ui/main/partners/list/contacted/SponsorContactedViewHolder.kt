/*
 * Binds one row of the contacted-sponsors list from a SponsorContactedItem. The row shows the
 * sponsor title with the campus name in parentheses, the sponsor logo, and a comma-separated list
 * of the contact types requested. SponsorsContactedAdapter creates holders through newInstance and
 * calls update on each bind. update stores the item in currentItem before anything else, because
 * the click listener and the logo download callback read it later. The logo is taken from the
 * local file of the first media when present; otherwise it is downloaded, and the result is shown
 * only while the row still holds the same item.
 */
package com.jaldevan.balthazar.android.ui.main.partners.list.contacted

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
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.ui.main.partners.list.SponsorGridMvp
import com.jaldevan.balthazar.android.utils.SponsorUtils
import com.squareup.picasso.Picasso
import timber.log.Timber
import java.io.File

class SponsorContactedViewHolder private constructor(itemView: View,
                                                     private val presenter: SponsorGridMvp.IPresenter,
                                                     private val isTablet: Boolean) : BaseListViewHolder<SponsorContactedItem>(itemView) {

    private var currentItem: SponsorContactedItem? = null

    companion object {

        fun newInstance(context: Context, parent: ViewGroup, presenter: SponsorGridMvp.IPresenter,
                        isTablet: Boolean): SponsorContactedViewHolder {
            val view = LayoutInflater.from(context).inflate(
                    R.layout.item_sponsor_contacted, parent, false)
            return SponsorContactedViewHolder(view, presenter, isTablet)
        }
    }

    override fun update(position: Int, item: SponsorContactedItem) {
        // Stored first so that the listener and callbacks created below see this binding and not
        // an earlier one.
        this.currentItem = item
        // Without a sponsor the row's click listener is cleared, but the rest is left as it was, so
        // it can still show an earlier item.
        if (currentItem?.sponsorInfoWithMedias == null) {
            if (this.currentItem?.sponsorInfoWithMedias == null) {
                itemView.setOnClickListener(null)
                return
            }
        }

        itemView.setOnClickListener {
            // currentItem is read at click time, while position is the one captured when this bind
            // ran.
            presenter.onPartnerClicked(currentItem!!.sponsorInfoWithMedias, position)
        }

        // This cannot be null here, because the branch above returns when the sponsor is missing.
        val sponsorInfo = item.sponsorInfoWithMedias!!

        // For example, a title "Alpha" with campus "North" gives "Alpha (North)". Without a campus
        // it gives "Alpha", and without a title it gives " (North)".
        val campusName = if (currentItem?.campus != null) {
            " (" + currentItem?.campus!!.name + ")"
        } else ""
        itemView.findViewById<TextView>(R.id.txt_name)?.text = "${sponsorInfo.sponsorInfo?.title
                ?: ""}$campusName"

        val medias = sponsorInfo.medias
        if (medias.isNotEmpty()) {
            // Only the first media serves as the logo. The cast requires that element to be a
            // MediaWithFile or null.
            val logoFile = medias[0] as MediaWithFile?

            if (logoFile?.mediaFile?.exists() == true) {
                setLogoImage(logoFile.mediaFile!!)
            } else {
                val media = logoFile?.media
                // When there is no usable download URL, no request is made and the logo view is
                // left untouched.
                if (media != null && !TextUtils.isEmpty(media.downloadUrl())) {
                    // The download can finish after the row is reused, so the logo is only shown
                    // if the row still holds this item.
                    SponsorUtils.forceMediaDownloading(itemView.context, media, object : NetworkCallback<File> {
                        override fun onSuccess(response: File) {
                            if (currentItem === item) {
                                setLogoImage(response)
                            }
                        }

                        override fun onError(error: Error) {
                            // Any exception raised while clearing the logo after a failed download
                            // is caught and logged instead of propagating from the callback.
                            try {
                                itemView.findViewById<ImageView>(R.id.img_sponsor_logo)?.setImageDrawable(null)
                            } catch (e: Exception) {
                                Timber.e("Error on sponsor image")
                            }
                        }
                    })
                }
            }
        } else {
            itemView.findViewById<ImageView>(R.id.img_sponsor_logo)?.setImageDrawable(null)
        }

        // Each requested lead type becomes its localized label, in list order. Types without a
        // branch are skipped and duplicates are listed twice. For example, [WHATSAPP, EVENT]
        // yields the WhatsApp and event labels joined as "A, B", and an empty list yields empty
        // text.
        val types = mutableListOf<String>()
        currentItem!!.leadsTypes.forEach {
            when (it) {
                SponsorLeadEngagmentType.WHATSAPP -> types.add(itemView.context.getString(R.string.sponsorsRequestsScreen_type_whatsapp_text))
                SponsorLeadEngagmentType.MESSENGER -> types.add(itemView.context.getString(R.string.sponsorsRequestsScreen_type_messenger_text))
                SponsorLeadEngagmentType.SPONSOR -> types.add(itemView.context.getString(R.string.sponsorsRequestsScreen_type_beCalled_text))
                SponsorLeadEngagmentType.EVENT -> types.add(itemView.context.getString(R.string.sponsorsRequestsScreen_type_event_text))
                SponsorLeadEngagmentType.SPONSOR_BROCHURE -> types.add(itemView.context.getString(R.string.sponsorsRequestsScreen_type_brochure_text))
                SponsorLeadEngagmentType.SPONSOR_APPOINTMENTS -> types.add(itemView.context.getString(R.string.sponsorsRequestsScreen_type_appointment_text))
                SponsorLeadEngagmentType.SCHOOL_BASKET -> types.add(itemView.context.getString(R.string.sponsorsRequestsScreen_type_schoolbasket_text))
                else -> {
                }
            }
        }

        itemView.findViewById<TextView>(R.id.txt_status).text = android.text.TextUtils.join(", ", types)
    }

    private fun setLogoImage(logoFile: File) {
        Picasso.get()
                .load(logoFile)
                .into(itemView.findViewById<ImageView>(R.id.img_sponsor_logo))
    }
}
