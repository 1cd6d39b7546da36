/*
 * Builds one ViewPager page per library book, showing its title, subtitle, icon and tinted box. A
 * click on a box goes first to the given listener and then to the presenter. Pages are added to
 * the container in instantiateItem and removed in destroyItem. The page view itself is the key
 * object that the pager hands back.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.UIUtils
import com.squareup.picasso.Picasso

class NomadPlusLibraryAffinitairePagerAdapter(private val context: Context, 
                                              private val itemsList: List<LibraryBook>, 
                                              private val presenter: NomadPlusLibraryListMvpPresenter, private val clickListener: View.OnClickListener, val purchaseEnabled: Boolean)
    : PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return itemsList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.item_library_affinitaire_box, container, false) as ViewGroup

        // The page is filled and added to the container only when the list has books, but the
        // inflated layout is returned either way.
        if(itemsList.isNotEmpty()) {
            val item = itemsList[position]
            // A null title falls back to the book name.
            layout.findViewById<TextView>(R.id.txt_title).text = if(item.title == null) item.name else item.title
            layout.findViewById<TextView>(R.id.txt_description).text = item.subtitle
            item.iconMediaFile?.mediaFile?.let {
                Picasso.get()
                        .load(it)
                        .into(layout.findViewById<ImageView>(R.id.icon))
            }
            val boxContainer = layout.findViewById<View>(R.id.container)
            boxContainer.setOnClickListener { v -> clickListener.onClick(v); presenter.onItemClicked(item as LibraryItem) }
            // An empty color code uses the theme's main color. Otherwise the code must be a string
            // that Color.parseColor accepts, such as #336699.
            if(TextUtils.isEmpty(item.colorCode)) {
                UIUtils.tintBackground(boxContainer, AppThemeManager.getMainColor())
            } else {
                UIUtils.tintBackground(boxContainer, Color.parseColor(item.colorCode))
            }

            val premiumView = layout.findViewById<View>(R.id.txt_premium)
            // The premium label shows only when purchases are enabled.
            premiumView.visibility = if(!purchaseEnabled) View.GONE else View.VISIBLE
            container.addView(layout)
        }
        return layout
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself, so an identity comparison matches a page
        // to its key.
        return view === `object`
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Every page has an empty title.
        return ""
    }
}
