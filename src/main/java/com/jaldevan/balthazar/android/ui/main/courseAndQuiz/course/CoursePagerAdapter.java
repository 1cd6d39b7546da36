/*
 * Supplies one SingleCourseFragment page per Post in the course list and titles each tab from a
 * string resource with a one-based index. It records the fragments the pager creates and destroys,
 * keyed by position, so callers can fetch a live page or tell every live IViewPagerItem page
 * whether it is the visible one. setCourseList replaces the list and parent category, then
 * refreshes the pager. The Bristol mode flag is read from the app configuration once, at
 * construction, and passed to every page.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.ui.core.adapters.IViewPagerItem;

import java.util.ArrayList;
import java.util.List;

public class CoursePagerAdapter extends FragmentPagerAdapter {

    private boolean displayTitle = true;
    /**
     * Holds only pages that instantiateItem has returned and destroyItem has not yet removed,
     * keyed by pager position.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    private List<Post> courseList = new ArrayList<>();

    private final Context context;

    private Category parentCategory;

    private boolean isBristolMode;

    public CoursePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Only the application context is kept, and it is used only to build page titles.
        this.context = context.getApplicationContext();
        // Bristol mode stays false when no app configuration is available.
        if(DatasourceFactory.contentDatasource(context).getAppConfigurations() != null) {
            this.isBristolMode = DatasourceFactory.contentDatasource(context).getAppConfigurations().isBristolModeEnabled();
        }

    }

    public CoursePagerAdapter(FragmentManager fm, Context context, boolean displayTitle) {
        super(fm);
        this.context = context.getApplicationContext();
        this.displayTitle = displayTitle;
        // When titles are hidden, the configuration is never read and Bristol mode stays false
        // whatever it says.
        if(displayTitle && DatasourceFactory.contentDatasource(context).getAppConfigurations() != null) {
            this.isBristolMode = DatasourceFactory.contentDatasource(context).getAppConfigurations().isBristolModeEnabled();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for positions with no existing fragment; a position
        // outside courseList throws.
        return SingleCourseFragment.newInstance(parentCategory, courseList.get(position), displayTitle, isBristolMode);
    }

    @Override
    public int getCount() {
        return courseList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // One-based: position 0 passes 1 as the format argument.
        return this.context.getString(R.string.courseAndQuiz_courseScreen_chapter_tab_text, position+1);
    }

    Post getCourseAtPosition(int position) {
        return courseList.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may hand back a fragment restored by the FragmentManager without calling getItem,
        // so recording here covers both new and restored pages.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        addFragmentForPosition(fragment, position);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Removing the entry keeps the map limited to pages the pager still holds.
        removeFragmentForPosition(position);
    }

    public void setCourseList(Category parentCategory, List<Post> courseList) {
        this.parentCategory = parentCategory;
        this.courseList = courseList;
        notifyDataSetChanged();
    }

    private void addFragmentForPosition(Fragment fragment, int position) {
        fragments.put(position, fragment);
    }

    private void removeFragmentForPosition(int position) {
        fragments.remove(position);
    }

    public Fragment getFragment(int position) {
        if (fragments != null) {
            // Returns null for any position that is not currently instantiated.
            return fragments.get(position);
        }
        return null;
    }

    /**
     * Every tracked page is called, and only the one at visiblePosition gets true; with pages 0, 1
     * and 2 and visiblePosition 1, the calls are (0,false), (1,true), (2,false).
     */
    public void notifyItemVisible(int visiblePosition) {
        for (int i = 0; i < fragments.size(); i++) {
            int key = fragments.keyAt(i);
            Fragment fragment = fragments.get(key);

            if (fragment instanceof IViewPagerItem) {
                ((IViewPagerItem) fragment).onPageVisible(key, key == visiblePosition);
            }
        }
    }
}
