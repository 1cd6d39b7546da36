/*
 * Declares the contract between the training tab's view and presenter. The presenter also gets
 * categories through GetCategoryMvp, fills the view with the toolbar and the category pages, and
 * is told each category whose page the user selects.
 */
package com.jaldevan.balthazar.android.ui.main.training;

import androidx.viewpager.widget.ViewPager;

import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryMvp;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.List;

/**
 * Contract of the training tab: one page per testing, exam or annals category.
 */
interface TrainingMvp {

    interface IView extends Mvp.IView {
        void setupToolbar(String title, boolean displayUpArrow);
        void setupToolbar(String title, boolean displayUpArrow, ViewPager viewPager);
        void displayTrainingCategories(List<Category> items);
        void displayExamInstructions();
    }

    interface IPresenter extends GetCategoryMvp.IPresenter<IView> {
        void onPageSelected(Category category);
    }
}
