/*
 * Binds a MyFutureBox to a shelf-style row built by the companion factory. On each bind, update
 * skips anything that is not a box. It then tints the background image with the box's own colour
 * code and sets the title. It also loads the icon scaled to one fixed width, and clicks go to the
 * optional presenter.
 */
package com.jaldevan.balthazar.android.ui.main.partners.myfuture.list

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.MyFutureItemPresenter
import com.jaldevan.balthazar.android.utils.UIUtils
import com.squareup.picasso.Picasso

import kotlinx.android.extensions.LayoutContainer

import timber.log.Timber

class MyFutureBoxShelfViewHolder private constructor(override val containerView: View,
                                                     val presenter: MyFutureItemPresenter?) : BaseListViewHolder<Any>(containerView),
  LayoutContainer{

  /**
   * Pixel width for 100dp on this display, computed once when the holder is created and reused on
   * every bind.
   */
  private val iconSize = UIUtils.dpToPx(containerView.context, 100f)

  override fun update(position: Int, item: Any?) {
    if (item !is MyFutureBox){
      return
    }

    // An empty colour code skips tinting, so the drawable keeps whatever tint it already carries.
    if (!TextUtils.isEmpty(item.backgroundColorCode)) {
      try {
        // mutate() stops the tint from reaching other views that share the drawable's state.
        // Color.parseColor throws on a malformed code such as "#12"; the catch then logs and
        // leaves the background as it was.
        DrawableCompat.setTint(containerView.findViewById<ImageView>(R.id.backgound_image).drawable.mutate(),
            Color.parseColor(item.backgroundColorCode))
      } catch (e: Exception) {
        Timber.e("Impossible to colour background")
      }
    }

    containerView.findViewById<TextView>(R.id.txt_name).text = item.title

    item.iconMediaFile?.mediaFile?.let {
      // A target height of 0 makes Picasso scale to iconSize width and keep the aspect ratio.
      Picasso.get().load(it)?.resize(iconSize, 0)?.into(containerView.findViewById<ImageView>(R.id.icon))
    }

    // Replaces the listener from the previous bind, so the click always carries the item shown
    // now.
    containerView.setOnClickListener {
      presenter?.onMyFutureBoxClicked(item)
    }
  }

  companion object {
    fun newInstance(context: Context, parent: ViewGroup, presenter: MyFutureItemPresenter?): MyFutureBoxShelfViewHolder {
      val view = LayoutInflater.from(context).inflate(R.layout.item_myfuture_box_shelf, parent, false)
      return MyFutureBoxShelfViewHolder(view, presenter)
    }
  }

}
