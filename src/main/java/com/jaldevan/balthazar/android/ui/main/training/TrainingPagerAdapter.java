/*
 * Supplies the fragments and titles of the training ViewPager from a list of Category objects.
 * setItemList replaces the whole list and notifies the pager. getCount, getPageTitle and getItem
 * read the list by position, and getItemObject offers a bounds-checked read for the page listener.
 */
package com.jaldevan.balthazar.android.ui.main.training;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.disciplineList.DisciplineListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are built from the category list; only TESTING, EXAM and ANNALS content types produce a
 * page fragment.
 */
class TrainingPagerAdapter extends FragmentPagerAdapter {

    /**
     * Starts empty, so getCount is 0 before the first setItemList.
     */
    private List<Category> itemList = new ArrayList<>();

    TrainingPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Category category = itemList.get(position);
        // An ANNALS page lists the annals category's own children. Any other content type returns
        // null from getItem.
        switch (category.getContentType()) {
            case TESTING:
                // TESTING and EXAM pages depend only on the training type, not on the category
                // itself.
                return DisciplineListFragment.Companion.newInstanceForTrainingType(TrainingType.TESTING);
            case EXAM:
                return DisciplineListFragment.Companion.newInstanceForTrainingType(TrainingType.EXAM);
            case ANNALS:
                return DisciplineListFragment.Companion.newInstanceForCategoryChildren(category);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return itemList.get(position).getTitle();
    }

    public void setItemList(List<Category> itemList) {
        // The list is kept by reference, not copied, so later changes to it also change the pages.
        this.itemList = itemList;
        this.notifyDataSetChanged();
    }

    Category getItemObject(int position) {
        // Example: with three items, positions 0 to 2 return a category, while -1 or 3 return null
        // instead of throwing.
        if (position >= 0 && position < itemList.size()) return itemList.get(position);
        return null;
    }
}
