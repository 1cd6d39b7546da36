/*
 * Defines the contract between the favorites screen and its presenter. The presenter loads
 * favorites grouped under a title key and tells the view which state to show. The view reports
 * clicks and removals back and opens the course or quiz screen it is told to.
 */
package com.jaldevan.balthazar.android.ui.main.selection.favorites;

import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.List;
import java.util.Map;

public interface MyFavoritesMvp {

    interface IView extends Mvp.IView {

        void displayContentList();

        void displayErrorView();

        void displayProgressBar();

        /**
         * Keys are group titles, and the map's iteration order is the order in which each group
         * was first met.
         */
        void onDataRetrieved(Map<String, List<MyFavoriteItem>> itemList);

        void launchCourseScreen(Category category);

        void launchQuizScreen(Category category);

        /**
         * Called after the favorite has left storage, with the id the presenter received and the
         * favorite's content type.
         */
        void onRemoveDataItem(int id, String type);
    }

    interface IPresenter extends Mvp.IPresenter<IView> {

        void loadData();

        void releaseSubscription();

        void onRemoveItem(int id, Favorite item);

        void onItemClicked(MyFavoriteItem item);
    }

}
