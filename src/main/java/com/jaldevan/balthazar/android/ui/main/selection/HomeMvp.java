/*
 * Contract between the home fragment and its presenter: the presenter inherits category loading
 * and receives page-type notices, while the view sets its toolbar and builds tabs on request.
 */
package com.jaldevan.balthazar.android.ui.main.selection;

import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryMvp;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

interface HomeMvp {

    interface IPresenter extends GetCategoryMvp.IPresenter<IView> {

        void onPageSelected(int pageTypeCode);
    }

    interface IView extends Mvp.IView {
        void setupToolbar(String title, boolean showBackArrow);

        void setupTabs(boolean showCoaching);
    }
}
