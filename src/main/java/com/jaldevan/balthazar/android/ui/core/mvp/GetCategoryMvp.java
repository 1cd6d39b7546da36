package com.jaldevan.balthazar.android.ui.core.mvp;

import com.jaldevan.balthazar.android.core.model.content.Category;

/**
 * Contract of presenters that start by loading one category by id.
 */
public interface GetCategoryMvp {

    /**
     * Both methods set the category and end in onCategoryLoaded.
     */
    interface IPresenter<V extends Mvp.IView> extends Mvp.IPresenter<V> {

        /**
         * A null id loads nothing and reports a null category.
         */
        void loadCategory(String categoryId);

        /**
         * Same as loadCategory, for a category the caller already holds.
         */
        void onCategoryReady(Category category);
    }
}
