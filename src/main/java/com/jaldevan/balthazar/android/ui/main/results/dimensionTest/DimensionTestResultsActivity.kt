/*
 * Shows dimension test results by hosting DimensionTestResultsFragment for the category passed in
 * the starting intent. It also sets the toolbar title to that category's title.
 */
package com.jaldevan.balthazar.android.ui.main.results.dimensionTest

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseFragmentActivity

class DimensionTestResultsActivity: BaseFragmentActivity() {

    companion object {
        const val EXTRA_CATEGORY = "EXTRA_CATEGORY"
        const val EXTRA_RESULT_CATEGORY = "EXTRA_RESULT_CATEGORY"

        /**
         * onCreate needs the test category. The result category may be null and is passed to the
         * fragment as it is.
         */
        fun getStartingIntent(context: Context, dimensioNTestCategory: Category,
                              dimensionTestResultCategory: Category?): Intent
        {
            val intent = Intent(context, DimensionTestResultsActivity::class.java)
            intent.putExtra(EXTRA_CATEGORY, dimensioNTestCategory)
            intent.putExtra(EXTRA_RESULT_CATEGORY, dimensionTestResultCategory)
            return intent
        }
    }

    private var toolbarTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_single_fragment_tab_layout)

        // Without the category extra, onCreate stops here. The container stays empty and the
        // toolbar is never set up.
        val category = intent?.getParcelableExtra<Category>(DimensionTestResultsActivity.EXTRA_CATEGORY) ?: return
        val fragment = DimensionTestResultsFragment.newInstance(category,
            intent.getParcelableExtra(DimensionTestResultsActivity.EXTRA_RESULT_CATEGORY), true)

        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()

        toolbarTitle = category.title
        // A category with no title gives an empty toolbar title.
        setupToolbar(toolbarTitle ?: "")
    }

}
