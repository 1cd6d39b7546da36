/*
 * A list row for "banner" MyFuture boxes that shows only the box icon with rounded corners and
 * sends taps to the presenter. newInstance inflates the layout, and update loads the image with
 * Picasso once the icon view has a width. Items that are not a MyFutureBox leave the row
 * unchanged.
 */
package com.jaldevan.balthazar.android.ui.main.partners.myfuture.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.MyFutureItemPresenter
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_myfuture_box_banner.*

/**
 * This ViewHolder displays the banner main MyFuture item
 */
class MyFutureBoxBannerViewHolder private constructor(override val containerView: View, val presenter : MyFutureItemPresenter?) :
  BaseListViewHolder<Any>(containerView), LayoutContainer {

    companion object {
        /**
         * Inflates without attaching, because the RecyclerView adds the view itself.
         */
        fun newInstance(context: Context, parent: ViewGroup, presenter: MyFutureItemPresenter?) : MyFutureBoxBannerViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_myfuture_box_banner, parent, false)
            return MyFutureBoxBannerViewHolder(view, presenter)
        }
    }

    override fun update(position: Int, obj: Any?) {
        when (obj) {
            is MyFutureBox -> {
                // All four corners are rounded using the sponsor image radius, with no margin.
                val roundedTransformation = RoundedCornersTransformation(itemView.resources.getDimensionPixelSize(R.dimen.sponsor_image_radius), 0, RoundedCornersTransformation.CornerType.ALL)

                // post runs after layout, so the icon's measured width is known; while the width
                // is still 0, nothing is loaded.
                icon?.post {
                    if (icon?.width ?: 0 > 0) {
                        obj.iconMediaFile?.mediaFile?.let {
                            val requestCreator = Picasso.get().load(it).transform(roundedTransformation)
                            icon?.width?.let {
                                // A height of 0 lets Picasso scale the image to the view width and
                                // keep its aspect ratio.
                                requestCreator.resize(it, 0)
                                requestCreator.into(icon)
                            }
                        }
                    }
                }
                // The listener is set again on each bind, so a recycled row reports the box it now
                // shows.
                containerView.setOnClickListener { presenter?.onMyFutureBoxClicked(obj as MyFutureBox) }
            }
        }
    }
}
