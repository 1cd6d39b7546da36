/*
 * A list row for plain MyFuture boxes that shows the box title and, when one is available, its
 * icon. newInstance inflates the layout, and update fills the views from a MyFutureBox and ignores
 * any other item.
 */
package com.jaldevan.balthazar.android.ui.main.partners.myfuture.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.MyFutureItemPresenter
import com.squareup.picasso.Picasso

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_myfuture_box_default.*
import kotlinx.android.synthetic.main.item_myfuture_box_default.view.*

class MyFutureBoxDefaultViewHolder private constructor(override val containerView: View, val presenter : MyFutureItemPresenter?) :
  BaseListViewHolder<Any>(containerView), LayoutContainer {

    companion object {
        fun newInstance(context: Context, parent: ViewGroup, presenter: MyFutureItemPresenter?) : MyFutureBoxDefaultViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_myfuture_box_default, parent, false)
            return MyFutureBoxDefaultViewHolder(view, presenter)
        }
    }

    // A recycled holder gets both the title and the icon visibility set again, so nothing from the
    // previous box remains.
    override fun update(position: Int, obj: Any) {
        when (obj) {
            is MyFutureBox -> {
                txt_title.text = obj.title

                // The icon is shown only when the icon string is non-empty and a media file is
                // present; otherwise the view is hidden instead of showing a stale image.
                if (!TextUtils.isEmpty(obj.icon) && obj.iconMediaFile?.mediaFile != null) {
                    icon.visibility = View.VISIBLE
                    // Picasso loads the file straight into the view without resizing.
                    Picasso.get().load(obj.iconMediaFile!!.mediaFile!!).into(itemView.icon)
                } else {
                    icon.visibility = View.GONE
                }
            }
        }

    }

}
