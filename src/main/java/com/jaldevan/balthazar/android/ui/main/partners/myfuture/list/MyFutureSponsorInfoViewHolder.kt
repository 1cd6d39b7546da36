/*
 * Binds a MyFutureSponsor to a sponsor card whose vertical or horizontal layout is fixed at
 * creation. The public update overloads lead to a private one. That method writes the tag line,
 * wires the click, loads the images and draws or clears a selection border. setupImages records
 * the sponsor being bound, then treats the first media as the logo and the second as the bottom
 * image. Each image comes from an existing local file or from a download forced through
 * SponsorUtils. Download callbacks compare against the recorded sponsor so late results skip a
 * rebound holder. The bottom image is sized only after layout, through a posted runnable.
 */
package com.jaldevan.balthazar.android.ui.main.partners.myfuture.list

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.MyFutureItemPresenter
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.MyFutureSponsor
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.SponsorUtils
import com.jaldevan.balthazar.android.utils.UIUtils
import com.squareup.picasso.Picasso

import java.io.File

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import kotlinx.android.extensions.LayoutContainer

/**
 * isHorizontalMode picks the layout here and, later, the corner rounding and resize strategy for
 * the bottom image.
 */
class MyFutureSponsorInfoViewHolder private constructor(override val containerView: View,
                                                        val presenter: MyFutureItemPresenter?,
                                                        val isHorizontalMode: Boolean) :
        BaseListViewHolder<Any>(containerView), LayoutContainer {

    /**
     * Last sponsor passed to setupImages; download callbacks compare against it by reference.
     */
    private var boundSponsor: SponsorInfoWithMedias? = null

    /**
     * The adapter's plain bind always draws the card as not selected.
     */
    override fun update(position: Int, item: Any?) {
        update(position, item, false)
    }

    /**
     * Callers that track selection use this overload; items that are not MyFutureSponsor are
     * ignored.
     */
    fun update(position: Int, item: Any?, isSelected: Boolean) {
        (item as? MyFutureSponsor)?.let {
            update(position, it, isSelected)
        }
    }

    /**
     * A null item or null sponsorInfo leaves every view as the previous bind set it.
     */
    private fun update(position: Int, item: MyFutureSponsor?, isActive: Boolean) {
        item ?: return
        item.sponsorInfo?.run {
            // Whitespace inside each tag is stripped and every tag is followed by two spaces, e.g.
            // ["Green Energy", "Jobs"] gives "GreenEnergy  Jobs  ". A null tag list gives an empty
            // string.
            val tags = this.sponsorInfo?.tags?.let {
                var tagsString = ""
                it.forEach { tagString ->
                    tagsString += tagString.replace("\\s+".toRegex(), "") + "  "
                }
                tagsString
            } ?: ""
            containerView.findViewById<TextView>(R.id.item_partners_list_tags_textview).text = tags
            // The presenter receives the sponsor, the adapter position and the tags TextView.
            containerView.setOnClickListener {
                presenter?.onSponsorClicked(this, position,
                        containerView.findViewById<TextView>(R.id.item_partners_list_tags_textview))
            }

            setupImages(this)

            // The selected state must be redrawn on every bind, because a recycled card may still
            // show the previous item's border.
            if (isActive) {
                // mutate() lets the stroke change below affect only this copy of the shared border
                // resource.
                val selectedBackgroundDrawable = ContextCompat.getDrawable(itemView.context,
                        R.drawable.border_orange_radius_8dp)?.mutate()

                // Only a GradientDrawable exposes setStroke; any other drawable type keeps the
                // stroke defined in its resource.
                if (selectedBackgroundDrawable is GradientDrawable) {
                    val strokeSize = UIUtils.dpToPx(itemView.context, 2)
                    selectedBackgroundDrawable.setStroke(strokeSize, AppThemeManager.getMainColor())
                }

                // From API 23 the border goes on the foreground so the card background stays;
                // older versions swap the background instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    UIUtils.setViewForeground(itemView.context, itemView, selectedBackgroundDrawable)
                } else {
                    UIUtils.setViewBackground(itemView.context, itemView, selectedBackgroundDrawable)
                }
            } else {
                // Clearing must mirror the branch used when selecting: null foreground on API 23+,
                // pale grey border background below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    itemView.foreground = null
                } else {
                    UIUtils.setViewBackground(itemView.context, itemView, R.drawable.border_card_pale_grey_radius_8dp)
                }
            }
        }
    }

    private fun setupImages(item: SponsorInfoWithMedias) {
        // Must be set before any download starts so that callbacks begun here match this item.
        boundSponsor = item
        loadBottomImage(item)

        // The logo is the first media; an empty list means no logo.
        val logoMedia: MediaWithFile? =
                if (item.medias.isNotEmpty()) {
                    item.medias[0] as MediaWithFile?
                } else {
                    null
                }


        // A local file counts only if it exists on disk and the media also has a download URL.
        // Without a local file, a URL triggers a forced download; with neither, the logo is
        // cleared.
        if (logoMedia?.mediaFile != null && logoMedia.mediaFile!!.exists()
                && !TextUtils.isEmpty(logoMedia.media?.downloadUrl())) {
            this.setLogoImage(logoMedia.mediaFile)
        } else if (logoMedia?.media != null && !TextUtils.isEmpty(logoMedia.media?.downloadUrl())) {
            SponsorUtils.forceMediaDownloading(itemView.context,
                    logoMedia.media,
                    object : NetworkCallback<File> {
                        // Async result: ignored if the holder has been rebound to another item
                        // since.
                        override fun onSuccess(response: File?) {
                            // The `===` check compares instances, so rebinding to an equal but
                            // separate sponsor also drops the result.
                            if (boundSponsor === item) this@MyFutureSponsorInfoViewHolder.setLogoImage(response)
                        }

                        override fun onError(error: Error?) {
                            this@MyFutureSponsorInfoViewHolder
                                    .containerView
                                    .findViewById<ImageView>(R.id.item_partners_list_logo_imageview)
                                    .setImageDrawable(null)
                        }
                    })
        } else {
            this
                    .containerView
                    .findViewById<ImageView>(R.id.item_partners_list_logo_imageview)
                    .setImageDrawable(null)
        }
    }

    /**
     * A null file, such as a download that returned nothing, leaves the logo as it is.
     */
    private fun setLogoImage(logoFile: File?) {
        logoFile?. let {
            Picasso
                    .get()
                    .load(it)
                    .into(containerView.findViewById<ImageView>(R.id.item_partners_list_logo_imageview))
        }
    }

    private fun loadBottomImage(sponsorInfo: SponsorInfoWithMedias ) {
        // Both modes use the same radius with zero margin; vertical mode rounds the bottom corners
        // and horizontal mode the right ones.
        val bottomImageTransformation : RoundedCornersTransformation =
                if (! isHorizontalMode) {
                    RoundedCornersTransformation(itemView.resources.getDimensionPixelSize(R.dimen.sponsor_image_radius),
                            0,
                            RoundedCornersTransformation.CornerType.BOTTOM)
                } else {
                    RoundedCornersTransformation(itemView.resources.getDimensionPixelSize(R.dimen.sponsor_image_radius),
                            0,
                            RoundedCornersTransformation.CornerType.RIGHT)
                }

        // The bottom image is the second media; with fewer than two medias the image view is
        // hidden.
        if (sponsorInfo.medias.size >= 2) {
            val bottomImageMedia = sponsorInfo.medias[1] as MediaWithFile?
            when {
                // Unlike the logo, an existing local file is used even when the media has no
                // download URL.
                bottomImageMedia?.mediaFile != null && bottomImageMedia.mediaFile!!.exists() ->
                    setBottomImageWithMediaFile(bottomImageMedia.mediaFile, bottomImageTransformation)

                bottomImageMedia?.media != null && !TextUtils.isEmpty((bottomImageMedia.media?.downloadUrl())) ->
                    SponsorUtils.forceMediaDownloading(itemView.context,
                            bottomImageMedia.media,
                            object : NetworkCallback<File> {
                                override fun onSuccess(response: File?) {
                                    // Same rebind guard as the logo: only applied if this holder
                                    // still shows the sponsor that started the download.
                                    if (boundSponsor === sponsorInfo) this@MyFutureSponsorInfoViewHolder.setBottomImageWithMediaFile(response, bottomImageTransformation)
                                }

                                override fun onError(error: Error) {
                                    setBottomNoImage(bottomImageTransformation)
                                }
                            })

                else -> setBottomNoImage(bottomImageTransformation)
            }
        } else {
            setBottomNoImage(bottomImageTransformation)
        }
    }

    /**
     * GONE hides the view and removes its space from the layout; layouts without this view are
     * skipped.
     */
    private fun setBottomNoImage(roundedCornersTransformation: RoundedCornersTransformation) {
        containerView.
            findViewById<View>(R.id.item_partners_list_image1_imageview)?.run {
                (this as ImageView).visibility = View.GONE
            }
    }

    /**
     * Returns early when the inflated layout has no bottom image view.
     */
    private fun setBottomImageWithMediaFile(mediaFile: File?, roundedCornersTransformation: RoundedCornersTransformation) {
        containerView.
            findViewById<View>(R.id.item_partners_list_image1_imageview) ?: return
        // Made visible before posting so a previously hidden view gets measured and has a width
        // when the runnable runs.
        containerView.findViewById<View>(R.id.item_partners_list_image1_imageview).visibility = View.VISIBLE

        // The post runs after the pending layout pass, when the view's width and height are known.
        containerView.
            findViewById<ImageView>(R.id.item_partners_list_image1_imageview)?.
                post {
                    // A width of 0 means the view is not laid out yet; the load is skipped so
                    // resize always gets a positive width.
                    if (containerView.
                            findViewById<View>(R.id.item_partners_list_image1_imageview) != null &&
                            containerView.
                                findViewById<ImageView>(R.id.item_partners_list_image1_imageview).width > 0) {
                        containerView.
                            findViewById<ImageView>(R.id.item_partners_list_image1_imageview).visibility = View.VISIBLE

                        mediaFile?. let {
                            val creator = Picasso.get().load(it)

                            // In horizontal mode with a known height, centerCrop fills a box such
                            // as 300x200 exactly, cropping the overflow. Otherwise only the width
                            // is fixed, so a 1200x800 source into a 300px-wide view becomes
                            // 300x200.
                            if (isHorizontalMode) {
                                if (containerView.
                                        findViewById<ImageView>(R.id.item_partners_list_image1_imageview).height > 0) {
                                    creator.centerCrop()
                                    creator.resize(containerView.
                                            findViewById<ImageView>(R.id.item_partners_list_image1_imageview).width,
                                            containerView.
                                                findViewById<ImageView>(R.id.item_partners_list_image1_imageview).height)
                                } else {
                                    creator.resize(containerView.
                                            findViewById<ImageView>(R.id.item_partners_list_image1_imageview).width, 0)
                                }
                            } else {
                                creator.resize(containerView.
                                        findViewById<ImageView>(R.id.item_partners_list_image1_imageview).width, 0)
                            }

                            // Corners are rounded after the resize, so the radius applies to the
                            // final on-screen size.
                            creator.transform(roundedCornersTransformation)
                            creator.into(containerView.
                                findViewById<ImageView>(R.id.item_partners_list_image1_imageview))
                        }
                    }
                }
    }

    /// CREATION

    companion object {
        fun newInstance(context: Context?,
                        parent: ViewGroup?,
                        presenter: MyFutureItemPresenter,
                        isHorizontalMode: Boolean): MyFutureSponsorInfoViewHolder {
            // The same flag passed to the constructor must match the inflated layout, since later
            // image sizing depends on it.
            val view: View = if (isHorizontalMode) {
                LayoutInflater.from(context).inflate(R.layout.item_sponsor_grid_horizontal, parent, false)
            } else {
                LayoutInflater.from(context).inflate(R.layout.item_sponsor_grid, parent, false)
            }

            return MyFutureSponsorInfoViewHolder(view, presenter, isHorizontalMode)
        }
    }

}
