/*
 * Loads a category's subcategories for the secondary menu, reshapes them and picks which extra
 * actions the view shows. onCategoryLoaded overrides the base presenter's hook: it sets the
 * toolbar and fetches the children with icons. onGetCategoryChildrenCompleted filters the list,
 * swaps in an avatar profile entry, and passes the list plus the action flags to the view. Clicks
 * return through onCategoryClicked. The reset and sync actions run only when the view's
 * confirmation dialog calls resetProgressions or onConfimSyncContent.
 */
package com.jaldevan.balthazar.android.ui.main.secondaryMenu;

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager;
import com.jaldevan.balthazar.android.core.games.IPlayGamesManager;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryPresenter;
import com.jaldevan.balthazar.android.utils.FlavorUtils;
import com.jaldevan.balthazar.android.utils.NavigationUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

@Deprecated
class SecondaryMenuPresenter extends GetCategoryPresenter<SecondaryMenuMvp.IView> implements SecondaryMenuMvp.IPresenter {

    private final IContentProgressionManager contentProgressionManager;
    private final ILoginDatasource loginDataSource;
    private final IPlayGamesManager playGamesManager;
    private final UserSessionManager userSessionManager;
    /**
     * Holds the isRankingEnabled resource value passed by the fragment. When no avatar file
     * exists, it decides whether the profile entry is rebuilt without an icon.
     */
    private final boolean isAvatarEnabled;
    private final INomadPlusManager nomadPlusManager;

    SecondaryMenuPresenter(IContentDatasource contentDatasource,
                                  ILibraryBookContentDatasource lbContentDataSource,
                                  IContentProgressionManager contentProgressionManager,
                                  IAnalyticsManager analyticsManager,
                                  ILoginDatasource loginDataSource,
                                  IPlayGamesManager playGamesManager,
                                  UserSessionManager userSessionManager,
                           boolean isAvatarEnabled, INomadPlusManager nomadPlusManager) {
        super(lbContentDataSource, contentDatasource);
        this.contentProgressionManager = contentProgressionManager;
        this.loginDataSource = loginDataSource;
        // The analytics page is sent once per presenter construction, not on each category load.
        analyticsManager.sendPage(AnalyticsPage.SECONDARY_MENU);
        this.playGamesManager = playGamesManager;
        this.userSessionManager = userSessionManager;
        this.isAvatarEnabled = isAvatarEnabled;
        this.nomadPlusManager = nomadPlusManager;
    }

    @Override
    protected void onCategoryLoaded(Category category) {
        // A null category leaves the toolbar and list untouched.
        if (category != null) {
            view.setupToolbar(category.getTitle(), false);
            onGetCategoryChildrenCompleted(lbContentDataSource.getCategorySubcategoriesWithIcon(category));
        }
    }

    private void onGetCategoryChildrenCompleted(List<CategoryWithIcon> categories) {
        Iterator<CategoryWithIcon> iterator = categories.iterator();
        CategoryWithIcon avatarMenuItem = null;
        CategoryWithIcon profileMenuItem = null;
        while (iterator.hasNext()) {
            CategoryWithIcon categoryWithIcon = iterator.next();
            // Application-catalog entries are dropped unless the flavor is the cahier app.
            // Removing through the iterator keeps the loop valid while it edits the list.
            if (ContentType.APPLICATION_CATALOG == categoryWithIcon.getCategory().getContentType()
                    && !FlavorUtils.isAppCahier()) {
                iterator.remove();
            }
            else if (categoryWithIcon.getCategory() != null && ContentType.PROFILE == categoryWithIcon.getCategory().getContentType()) {
                profileMenuItem = categoryWithIcon;
                File avatarFile = userSessionManager.getUserAvatar();
                if (avatarFile != null && categoryWithIcon.getIcon() != null) {
                    MediaWithFile mediaWithAvatar = new MediaWithFile(categoryWithIcon.getIcon().getMedia(), avatarFile);
                    avatarMenuItem = new CategoryWithIcon(categoryWithIcon.getCategory(), mediaWithAvatar);
                }
                else if (isAvatarEnabled) {
                    avatarMenuItem = new CategoryWithIcon(categoryWithIcon.getCategory(), null);
                }
            }
        }

        // Puts the rebuilt profile entry in the slot of the original profile entry.
        if (avatarMenuItem != null) {
            // set keeps the rebuilt entry at the profile entry's position instead of moving it to
            // the end.
            categories.set(categories.indexOf(profileMenuItem), avatarMenuItem);
        }

        // Sync content is offered only for the nomad school, concours avenir and passerelle
        // flavors.
        boolean isSyncContentEnabled = FlavorUtils.isAppNomadSchool() ||
                        FlavorUtils.isAppConcoursAvenir() ||
                FlavorUtils.isAppPasserelle();

        // The flags come from the play games manager, the flavor, the flavor checks above and the
        // NOMAD+ purchase configuration. The view turns them into appended action entries.
        view.setCategoryList(categories, playGamesManager.isPlayGameAvailable(), FlavorUtils.canResetProgressions(), isSyncContentEnabled,nomadPlusManager.isPurchaseConfiguredForApp());
    }

    @Override
    public void onCategoryClicked(Category category) {
        // Checks run in order and the first match wins. Ids are compared ignoring case, so
        // "play_games" also opens the games page. ABOUT is matched by content type rather than id.
        if("PLAY_GAMES".equalsIgnoreCase(category.id())) {
            view.openPlayGamesPage();
        }
        else if(SecondaryMenuFragment.CATEGORY_RESET.equalsIgnoreCase(category.id())) {
            view.showResetProgressionsConfirmationDialog();
        }
        else if(SecondaryMenuFragment.CATEGORY_SYNC_CONTENT.equalsIgnoreCase(category.id())) {
            view.showSyncContentConfirmDialog();
        }
        else if (ContentType.ABOUT == category.getContentType()) {
            view.openAboutPage(category);
        }
        else if(SecondaryMenuFragment.CATEGORY_NOMAD_PLUS_VOUCHER.equalsIgnoreCase(category.id())) {
            view.openNomadPlusVoucherPager();
        }
        else {
            // Any other category goes to NavigationUtils, which picks the fragment to show for it
            // through the view.
            NavigationUtils.getMainFragmentForCategory(category, view, false);
        }
    }

    @Override
    public void resetProgressions() {
        // Called only after the user confirms the reset dialog.
        contentProgressionManager.resetLocalProgressions();
    }

    @Override
    public void onConfimSyncContent() {
        // The first-synchronization flag is invalidated before the home screen is relaunched.
        loginDataSource.invalidateFirstSynchronization();
        view.launchMainScreen();
    }
}
