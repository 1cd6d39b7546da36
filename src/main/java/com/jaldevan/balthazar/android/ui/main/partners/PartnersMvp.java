/*
 * Defines the contract between the partners fragment and its presenter. The presenter is given a
 * category, and the view is asked to set its toolbar and build its tabs.
 */
package com.jaldevan.balthazar.android.ui.main.partners;

import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryMvp;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

@Deprecated
interface PartnersMvp {

    interface IView extends Mvp.IView {
        void setupToolbar(String title, boolean displayBackButton);
        /**
         * Receives the main category together with the first agenda category found by the
         * presenter.
         */
        void onCategoryLoaded(Category category, Category agendaCategory);
    }

    interface IPresenter extends GetCategoryMvp.IPresenter<IView> {
        /**
         * Takes one of the adapter's fragment types, not a page position.
         */
        void onPageSelected(int fragmentType);
        /**
         * Starts loading. With a non-null category this results in setupToolbar followed by
         * onCategoryLoaded.
         */
        void loadData(Category category);
    }
}
