/*
 * Renders the header row of a library list: a paged carousel of books that advances by itself
 * every few seconds, and a title area. The title comes from the theme's description, or from the
 * root box's HTML content in a web view, or from the root box's plain title and description. One
 * Handler and one runnable drive the auto-scroll. Every entry point (update, attach, detach, arrow
 * taps, page taps) first removes pending callbacks, so at most one loop is queued. The list-item
 * update does nothing; callers must use the two-argument update.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewClient
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData
import com.jaldevan.balthazar.android.utils.AppThemeManager

import kotlinx.android.synthetic.main.item_nomadplus_library_header.view.*

class NomadPlusLibraryHeaderViewHolder private constructor(view: View, private val presenter: NomadPlusLibraryListMvpPresenter, val purchaseEnabled: Boolean): BaseListViewHolder<LibraryItem>(view), ViewPager.OnPageChangeListener {

    // Auto-scroll interval in milliseconds, used both for the first post and for each re-post from
    // the runnable.
    private val DELAY_AUTOSCROLL = 5000L

    // Null until update receives a non-empty book list; the runnable and the attach listener treat
    // a non-null value as the sign that a carousel exists.
    private var pagerAffinitaireAdapter: PagerAdapter? = null
    // Handler() with no argument binds to the looper of the thread that builds the holder, so
    // posted runs happen on that thread.
    private val handler = Handler()

    companion object {

        // attachToRoot is false, so adding the inflated view to the parent is left to the list.
        fun newInstance(context: Context, parent: ViewGroup, presenter: NomadPlusLibraryListMvpPresenter, purchaseEnabled: Boolean): NomadPlusLibraryHeaderViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_nomadplus_library_header, parent, false)
            return NomadPlusLibraryHeaderViewHolder(view, presenter, purchaseEnabled)
        }
    }

    // Advances one page and re-posts itself, so once posted it repeats every DELAY_AUTOSCROLL
    // until stopAutoScroll removes it; with no adapter it neither moves nor re-posts.
    private var runnable: Runnable = object : Runnable {
        override fun run() {
            pagerAffinitaireAdapter?.let { adapter ->
                val currentPosition = itemView.viewpager_affinitaire.currentItem
                // Wraps from the last page to the first: with 3 pages, position 2 goes to 0 and
                // position 1 goes to 2.
                val nextPosition = if (adapter.count - 1 == currentPosition) 0 else currentPosition + 1
                itemView.viewpager_affinitaire.setCurrentItem(nextPosition, true)
                handler.postDelayed(this, DELAY_AUTOSCROLL)
            }
        }
    }

    init {
        // Ties the loop to window attachment, so a header that leaves the window stops changing
        // pages.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Removes any pending run before posting, so repeated attaches never queue two
                // loops.
                stopAutoScroll()
                // Restarts only when a carousel was built and is shown; after an empty list the
                // container is gone and stays still.
                if (pagerAffinitaireAdapter != null && itemView.container_affinitaire.visibility == View.VISIBLE) {
                    handler.postDelayed(runnable, DELAY_AUTOSCROLL)
                }
            }
            override fun onViewDetachedFromWindow(v: View) {
                stopAutoScroll()
            }
        })
    }

    // The header draws from the book list and root box given to the two-argument update, not from
    // a list item.
    override fun update(position: Int, item: LibraryItem) {
        // Do nothing
    }

    fun update(libraryBoxesByScore: List<LibraryBook>?, rootBox: LibraryBox?) {
        // Cancels the old loop before the adapter may be replaced; a fresh one is posted at the
        // end of the non-empty branch.
        stopAutoScroll()
        if (libraryBoxesByScore.isNullOrEmpty()) {
            itemView.container_affinitaire.visibility = View.GONE
        } else {
            itemView.container_affinitaire.visibility = View.VISIBLE

            // Tapping a page stops the auto-scroll so it does not move under the user.
            pagerAffinitaireAdapter = NomadPlusLibraryAffinitairePagerAdapter(itemView.context, libraryBoxesByScore, presenter, View.OnClickListener {
                stopAutoScroll()
            }, purchaseEnabled)
            itemView.viewpager_affinitaire.adapter = pagerAffinitaireAdapter

            itemView.icon_arrow_left.visibility = View.INVISIBLE
            // The page listener is only registered below, so the arrow state for page 0 is set by
            // this direct call.
            onPageSelected(0)
            itemView.pager_indicator.setViewPager(itemView.viewpager_affinitaire)
            itemView.viewpager_affinitaire.addOnPageChangeListener(this)
            itemView.icon_arrow_left.setOnClickListener {
                // A manual step stops auto-scroll until the next update or re-attach; the arrow
                // hidden at each end keeps these steps in range.
                itemView.viewpager_affinitaire.currentItem = itemView.viewpager_affinitaire.currentItem - 1
                stopAutoScroll()
            }
            itemView.icon_arrow_right.setOnClickListener {
                itemView.viewpager_affinitaire.currentItem = itemView.viewpager_affinitaire.currentItem + 1
                stopAutoScroll()
            }
            handler.postDelayed(runnable, DELAY_AUTOSCROLL)
        }

        // Runs on both branches; when the list was empty it refreshes whatever adapter the pager
        // still holds.
        itemView.viewpager_affinitaire.adapter?.notifyDataSetChanged()

        // Title priority: theme description first, then the root box's HTML content, then its
        // plain title and description; with no theme text and a null root box the title is left as
        // it was.
        if (!TextUtils.isEmpty(AppThemeManager.getUserThemeRootLibraryDescription())) {
            itemView.txt_library_header_title.text = AppThemeManager.getUserThemeRootLibraryDescription()
        } else {
            if (rootBox != null) {
                if (TextUtils.isEmpty(rootBox.content))
                    initWithRootBoxTitleAndDescription(rootBox)
                else {
                    // Any exception while setting up or loading the web view falls back to the
                    // plain title and description.
                    try {
                        itemView.webview_header.visibility = View.VISIBLE
                        itemView.webview_header.webViewClient = BalthazarWebViewClient(object : BalthazarWebViewClient.WebViewClientListener {
                            override fun onPageFinishedLoading() {
                                // Removes the default body margin once the page has loaded; a
                                // failure here is ignored.
                                try {itemView.webview_header.evaluateJavascriptCompat("document.body.style.margin = '0px';")}
                                catch (e: Exception) {}
                            }
                            // Links and image taps inside the header do nothing.
                            override fun launchUrlIntent(redirectUrl: String) {}
                            override fun openImageUrl(urlImage: String) {}
                        })
                        itemView.webview_header.loadMustacheTemplate(BalthazarWebViewTemplate.EVENT_DETAILS, SimpleMustacheData.create(null, rootBox.content, AppThemeManager.getMainColorAsHex()))
                    } catch (ex: Exception) {
                        initWithRootBoxTitleAndDescription(rootBox)
                    }

                }
            }
        }
    }

    // Makes both text views visible before filling them, so this path works whatever their earlier
    // visibility.
    private fun initWithRootBoxTitleAndDescription(rootBox: LibraryBox) {
        itemView.txt_nomad.visibility = View.VISIBLE
        itemView.txt_nomad.text = rootBox.title
        itemView.txt_library_header_title.visibility = View.VISIBLE
        itemView.txt_library_header_title.text = rootBox.description
    }

    override fun onPageScrollStateChanged(state: Int) {
        // do nothing
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // do nothing
    }

    // Hides the arrow that would leave the range: left on the first page, right on the last, both
    // shown in between.
    override fun onPageSelected(position: Int) {
        if (position == 0) {
            itemView.icon_arrow_left.visibility = View.INVISIBLE
            itemView.icon_arrow_right.visibility = View.VISIBLE
        } else {
            // Only reached once the pager has an adapter, since update sets it before calling here
            // or registering the listener.
            if (position == itemView.viewpager_affinitaire.adapter!!.count - 1) {
                itemView.icon_arrow_left.visibility = View.VISIBLE
                itemView.icon_arrow_right.visibility = View.INVISIBLE
            } else {
                itemView.icon_arrow_left.visibility = View.VISIBLE
                itemView.icon_arrow_right.visibility = View.VISIBLE
            }
        }
    }

    private fun stopAutoScroll() {
        handler.removeCallbacks(runnable)
    }

}
