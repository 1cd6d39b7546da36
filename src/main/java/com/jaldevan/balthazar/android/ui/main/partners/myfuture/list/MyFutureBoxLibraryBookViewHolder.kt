/*
 * Binds a MyFutureBox to an inflated library-book row. The companion factory pairs the inflated
 * view with an optional presenter. On each bind, update ignores any item that is not a
 * MyFutureBox. Otherwise it tints the row background with the app's main colour, sets the title,
 * loads the icon file through Picasso and sends clicks to the presenter.
 */
package com.jaldevan.balthazar.android.ui.main.partners.myfuture.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.MyFutureItemPresenter
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.squareup.picasso.Picasso

import kotlinx.android.extensions.LayoutContainer

class MyFutureBoxLibraryBookViewHolder private constructor(override val containerView: View,
                                                           val presenter: MyFutureItemPresenter?) : BaseListViewHolder<Any>(containerView),
  LayoutContainer{


  override fun update(position: Int, item: Any?) {
    // Items that are not boxes leave the row untouched, so a recycled row keeps whatever the
    // previous bind set.
    if (item !is MyFutureBox){
      return
    }

    DrawableCompat.setTint(containerView.background, AppThemeManager.getMainColor())

    containerView.findViewById<TextView>(R.id.txt_name).text = item.title

    // With no icon file no load starts, and the ImageView keeps any image from a previous bind.
    item.iconMediaFile?.mediaFile?.let {
      Picasso.get().load(it)?.into(containerView.findViewById<ImageView>(R.id.icon))
    }

    // Each bind replaces the previous listener, so a click reports the item bound last; with a
    // null presenter clicks do nothing.
    containerView.setOnClickListener {
      presenter?.onMyFutureBoxClicked(item)
    }
  }

  companion object {
    fun newInstance(context: Context, parent: ViewGroup, presenter: MyFutureItemPresenter?): MyFutureBoxLibraryBookViewHolder {
      // attachToRoot is false because the adapter adds the view itself; parent still supplies the
      // layout params.
      val view = LayoutInflater.from(context).inflate(R.layout.item_myfuture_box_librarybook, parent, false)
      return MyFutureBoxLibraryBookViewHolder(view, presenter)
    }
  }

}
