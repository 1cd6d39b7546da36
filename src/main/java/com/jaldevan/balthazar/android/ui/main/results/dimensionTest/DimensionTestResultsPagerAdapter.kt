/*
 * Turns each Post into a page fragment chosen by its content type, and uses the post title as the
 * tab title. setItemList replaces the whole list and notifies the pager, so the page count follows
 * the list size.
 */
package com.jaldevan.balthazar.android.ui.main.results.dimensionTest

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Post

class DimensionTestResultsPagerAdapter(fragmentManager: FragmentManager): FragmentPagerAdapter(fragmentManager) {

    /**
     * Starts empty, so the pager shows no pages until setItemList is called.
     */
    private var itemList: List<Post> = ArrayList()
    private var dimensionTestCategory: Category? = null

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for the position; any
     * content type other than the three result types gets a blank Fragment.
     */
    override fun getItem(position: Int): Fragment {
        val post = itemList[position]
        val postType = post.contentType
        return when (postType) {
            ContentType.RESULTS_SKILLS -> {
                ResultsSkillsFragment.newInstance(post)
            }
            ContentType.RESULTS_DOMAINS -> {
                ResultsDomainsFragment.newInstance(post)
            }
            ContentType.RESULTS_ANALYSIS -> {
                ResultsAnalysisFragment.newInstance(post)
            }
            else -> {
                Fragment()
            }
        }
    }

    override fun getCount(): Int {
        return itemList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val post = itemList[position]
        return post.title
    }

    /**
     * notifyDataSetChanged makes the pager read getCount again, so an empty list removes every
     * page.
     */
    fun setItemList(itemList: List<Post>) {
        this.itemList = itemList
        notifyDataSetChanged()
    }

    fun setParentDimensionTestCategory(dimensionTestCategory: Category) {
        this.dimensionTestCategory = dimensionTestCategory
    }

}
