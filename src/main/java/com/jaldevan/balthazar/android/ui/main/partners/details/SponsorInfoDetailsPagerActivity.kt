/*
 * Shows a swipeable series of sponsor detail pages. start packs the sponsors' ids and titles into
 * the intent, onCreate reads them back, and setSponsorsList builds an adapter that creates one
 * SponsorInfoDetailsFragment per id, each with source type SPONSOR. The toolbar title and the two
 * arrow buttons follow the selected page through onPageSelected. That method is called once by
 * hand for the initial page and afterwards by the pager, once the activity is registered as its
 * listener. The activity has no presenter of its own, so the per-sponsor work lives in the
 * fragments.
 */
package com.jaldevan.balthazar.android.ui.main.partners.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

import kotlinx.android.synthetic.main.activity_partners_pager.*

class SponsorInfoDetailsPagerActivity : BaseMvpActivity<Mvp.IPresenter<*>>(), ViewPager.OnPageChangeListener {

    // Returning null means this activity only hosts the pager.
    override fun createPresenter(): Mvp.IPresenter<*>? {
        return null
    }

    override fun isConnectedActivity(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_partners_pager)
        setSupportActionBar(activity_toolbar)
        activity_toolbar.run {
            // The !! relies on setSupportActionBar having run just above; if the order is swapped,
            // supportActionBar is null and this throws.
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            setNavigationOnClickListener { finish() }
        }

        // The id and title lists are built from the same sponsor list in start, so
        // index i in both refers to the same sponsor.
        sponsorIds = intent?.getStringArrayListExtra(EXTRA_SPONSOR_IDS)
        sponsorTitles = intent?.getStringArrayListExtra(EXTRA_SPONSOR_TITLES)
        // A missing intent or a missing extra both fall back to the first page.
        initialPositon = intent?.getIntExtra(EXTRA_START_POSITION, 0) ?: 0

        // When the id extra is absent, setSponsorsList does nothing and the pager stays empty.
        setSponsorsList()

        // Each arrow moves by one page; at either end onPageSelected hides that arrow, so a user
        // cannot tap past the first or last page.
        icon_arrow_left.setOnClickListener { view ->
            viewPager.currentItem = viewPager.currentItem - 1
        }
        icon_arrow_right.setOnClickListener { view ->
            viewPager.currentItem = viewPager.currentItem + 1
        }
    }

    private fun setupToolbar(toolbarTitle: String?) {
        activity_toolbar_title_textview?.run {
            text = toolbarTitle ?: ""
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // getOrNull turns a missing title list, or one shorter than the ids, into an empty toolbar
        // title instead of an exception.
        setupToolbar(sponsorTitles?.getOrNull(position))
        icon_arrow_left.visibility = View.VISIBLE
        icon_arrow_right.visibility = View.VISIBLE
        // Example: with 3 pages, position 0 hides the left arrow and position 2 hides the right
        // arrow. With a single page both arrows are hidden. With no adapter the last index is -1,
        // which never matches.
        if (position == 0) {
            icon_arrow_left.visibility = View.INVISIBLE
        }
        if (position == (adapter?.count ?: 0) - 1) {
            icon_arrow_right.visibility = View.INVISIBLE
        }
    }

    // Kept so onPageSelected can read the page count. It is set inside setSponsorsList and stays
    // null when there are no ids.
    private var adapter: SponsorsPagerAdapter? = null

    private var sponsorIds: List<String>? = null
    private var sponsorTitles: List<String>? = null
    private var initialPositon = 0

    private fun setSponsorsList() {
        sponsorIds?.run {
            viewPager.adapter = SponsorsPagerAdapter(supportFragmentManager, this@SponsorInfoDetailsPagerActivity, this).apply {
                this@SponsorInfoDetailsPagerActivity.adapter = this
            }
            pager_indicator.setViewPager(viewPager)
            // The listener is added only after this line, so the explicit onPageSelected call
            // below is what sets up the title and arrows for the first page shown.
            viewPager.currentItem = initialPositon
            onPageSelected(initialPositon)
            viewPager.addOnPageChangeListener(this@SponsorInfoDetailsPagerActivity)
        }
    }

    // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
    // resumed state, while the neighbouring pages kept by the pager stay started.
    private class SponsorsPagerAdapter(fm: FragmentManager, private val context: Context, private val sponsorIds: List<String>) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return sponsorIds.size
        }

        override fun getItem(position: Int): Fragment {
            // The pager calls this only when it has no fragment for the position yet.
            // FragmentPagerAdapter reattaches fragments it already added.
            return SponsorInfoDetailsFragment.newInstance(sponsorIds[position], SponsorLeadEngagmentType.SPONSOR)
        }

    }

    companion object {

        private val EXTRA_SPONSOR_IDS = "EXTRA_SPONSOR_IDS"
        private val EXTRA_START_POSITION = "EXTRA_START_POSITION"
        private val EXTRA_SPONSOR_TITLES = "EXTRA_SPONSOR_TITLES"

        /**
         * Starts the activity and returns nothing. Example: for three
         * sponsors and currentPosition 1, the pager opens on the second sponsor.
         */
        fun start(context: Context, sponsorInfoList: List<SponsorInfo>, currentPosition: Int) {
            context.run {

                startActivity(Intent(context, SponsorInfoDetailsPagerActivity::class.java).apply {
                    putExtra(EXTRA_START_POSITION, currentPosition)
                    sponsorInfoList.run {
                        // Ids and titles are mapped from the same list in the same order, which is
                        // what lets onPageSelected look up a title by page index.
                        putStringArrayListExtra(EXTRA_SPONSOR_IDS, ArrayList(sponsorInfoList.map { it.id() }.toList()))
                        putStringArrayListExtra(EXTRA_SPONSOR_TITLES, ArrayList(sponsorInfoList.map { it.title }.toList()))
                    }
                })
            }
        }
    }
}
