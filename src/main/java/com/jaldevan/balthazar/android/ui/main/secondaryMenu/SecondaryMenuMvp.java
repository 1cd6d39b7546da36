/*
 * Contract between the secondary menu view and its presenter. The presenter extends the shared
 * category-loading contract and adds click, progression reset and sync confirmation handling. The
 * view renders the list and opens whatever page or dialog the presenter picks.
 */
package com.jaldevan.balthazar.android.ui.main.secondaryMenu;

import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryMvp;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.ui.main.IMainView;

import java.util.List;

/**
 * Contract between secondary menu view and presenter
 */
@Deprecated
interface SecondaryMenuMvp {

    interface IPresenter extends GetCategoryMvp.IPresenter<IView> {
        void resetProgressions();
        void onCategoryClicked(Category category);
        void onConfimSyncContent();
    }

    interface IView extends Mvp.IView, IMainView {
        /**
         * The fragment names the second parameter displayBackIcon, and the presenter passes false.
         */
        void setupToolbar(String title, boolean loadCategoryImage);
        /**
         * The four flags decide which action entries the view appends after the loaded categories.
         */
        void setCategoryList(List<CategoryWithIcon> categories, boolean canDisplayPlayGamesCategory, boolean canDisplayResetAction, boolean displaySyncContentAction,boolean displayNomadPlusVoucher);
        void openPlayGamesPage();
        void showResetProgressionsConfirmationDialog();
        void showSyncContentConfirmDialog();
        void launchMainScreen();
        void openAboutPage(Category category);

        void openNomadPlusVoucherPager();
    }
}
