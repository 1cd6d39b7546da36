/*
 * Contract between a results screen and its presenter: the view takes content, progress bar and
 * chart updates, and the presenter receives top or flop card clicks.
 */
package com.jaldevan.balthazar.android.ui.main.results.abstractContent;

import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.List;

public interface ContentResultsMvp {

    interface IView<ITEM> extends Mvp.IView {
        void displayContentList();
        void hideContentList();

        void displayProgressBar();
        void hideProgressBar();

        void setChartItemsList(List<CategoryWithIconContentProgression> itemList);
    }

    interface IPresenter<T extends IView> extends Mvp.IPresenter<T> {
        /**
         * Called from the click listener that setupCardTopFlop installs, with that card's
         * progression.
         */
        void onCardTopFlopClicked(CategoryWithIconContentProgression contentProgression);
    }

}
