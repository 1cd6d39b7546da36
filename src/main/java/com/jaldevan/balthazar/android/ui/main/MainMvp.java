/*
 * Declares the view and presenter contracts for the main screen. The presenter receives tab
 * selections, activity lifecycle steps, synchronization and deep-link requests, login actions and
 * avatar clicks. It drives the view through methods for tabs and badges, dialogs, interstitial
 * ads, error displays and navigation to other screens. IView also inherits the sharing, rating,
 * main-view and synchronization view contracts, so one view implementation serves all of them.
 */
package com.jaldevan.balthazar.android.ui.main;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.form.Form;
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusAfterPurchaseEvent;
import com.jaldevan.balthazar.android.ui.core.dialogs.ratingDialog.IRatingView;
import com.jaldevan.balthazar.android.ui.core.mvp.ISharingView;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.ui.core.views.bottombar.BottomBarTab;

interface MainMvp {

    interface IView extends Mvp.IView, ISharingView, IRatingView, IMainView, ISynchronizationView {

        void setSynchronizationFinishedSuccess();
        void displayForcedSynchroError(com.jaldevan.balthazar.android.core.model.error.Error error);
        void launchForceRefreshProfilingAfter409();
        boolean isDeviceOnline();
        void displayInterstitial(NativeCustomFormatAd nativeCustomFormatAd);
        /**
         * Varargs, so the presenter can pass any number of bottom tabs at once.
         */
        void setTabItems(BottomBarTab... tabItems);
        void showRGPDDialog();
        void displayErrorDialog(com.jaldevan.balthazar.android.core.model.error.Error error);
        void showLibraryBookNoContentError();
        void selectBottomTab(int position);
        void onTabSelectionChanged(ContentType contentType);
        void showPlayGamesDialog();
        boolean isVisible();
        void showSignupAndProfilingForm();

        void displayInterstitialVideo(String videoUrl);
        void toggleTabBadgeVisiblity(String tabName, boolean visible);
        void launchAppUpdatePage();
        void openSecondaryMenuPage();
        void redirectToWelcomeScreen();
        void processPendingDeeplink();
        void launchProfilingScreenOnEmptyAppContent();

        void displayErrorViewOnEmptyAppContent(boolean display);
        void onAutoLogged();
        void displayMemberFieldNotSetDialog(Form form, String fieldName);

        void displayRefreshDisplayNameAndAvatarDialog();
        void displayRefreshProfilingDialog(Form profilableForm);

        void displayNomadPlusAfterPurchaseError(NomadPlusAfterPurchaseEvent event);

        void displaySchoolBasket();

        void displayFreeLibraryBookPicker();
    }

    interface IPresenter extends Mvp.IPresenter<IView> {

        void onTabSelected(int tabPosition);
        void onTabReSelected(int tabPosition);
        void onSubTabSelected(int tabPosition);
        /**
         * Passes the screen setup chosen for a tab: whether it is the library tab, its toolbar
         * title, and whether the sub-menu tab layout is shown.
         */
        void setupScreen(boolean isLibraryTabItem, String toolbarTitle, boolean displaySubMenuTabLayout);
        void onFreeLibraryBookDownloaded();
        Category getCategoryTabSelected();

        void shouldDisplayPlayGameDisplayDialog();
        void loadInterstitialAdAsync(boolean forceLoading);
        void onInterstitialAdLoaded(NativeCustomFormatAd nativeCustomFormatAd);
        void onActivityStart();
        void onActivityResumed();
        /**
         * Kept apart from onActivityResumed so a return from the background can be told apart from
         * an ordinary resume.
         */
        void onActivityResumedFromBackground();
        void forceForegroundSynchronizationForContentId(String contentId, String defaultScreen);
        void forceForegroundSynchronizationForDeeplink(String deeplinkUrl);
        /**
         * Overloads pick the bottom tab by content type, by content type plus a position, or by
         * category.
         */
        void selectMainBottomTab(ContentType contentType);
        void selectMainBottomTab(ContentType contentType, int position);
        void selectMainBottomTab(Category category);
        void onLogoutButtonClicked();
        void selectFirstContentBottomTab();
        void selectSecondContentBottomTab();
        void autoLog();
        void retrySynchronization();
        void onAvatarClicked();
    }
}
