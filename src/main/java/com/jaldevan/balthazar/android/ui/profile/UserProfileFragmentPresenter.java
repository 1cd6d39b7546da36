/*
 * Drives the profile screen of the logged-in user. loadUser reads that user from the login
 * datasource and builds the display name. It then picks the profile items to list, sets the edit
 * button and adds ranking data from the session, pushing each result into the view. The click
 * handlers form two confirm flows, edit profile and logout: the first click only asks the view for
 * a warning dialog, the confirm handler does the work, and the cancel handlers do nothing.
 * Analytics records the page once, at construction, and records a profile update only on confirm.
 */
package com.jaldevan.balthazar.android.ui.profile;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.model.user.UserProfile;
import com.jaldevan.balthazar.android.core.model.user.UserProfileField;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;
import com.jaldevan.balthazar.android.utils.FlavorUtils;

import java.util.ArrayList;
import java.util.List;

class UserProfileFragmentPresenter extends BasePresenter<UserProfileFragmentMvp.IView> implements UserProfileFragmentMvp.IPresenter {

    @NonNull
    private final ILoginDatasource loginDatasource;
    @NonNull
    private final IStatsManager statsManager;
    @NonNull
    private final IAnalyticsManager analyticsManager;
    @NonNull
    private final UserSessionManager userSessionManager;
    /**
     * When true, a non-empty session display name replaces the first and last name, and the
     * session avatar is shown.
     */
    private final boolean withAvatar;
    /**
     * When false, loadUser hides the profiling edit button; when true, the button is left as the
     * layout has it.
     */
    private final boolean editProfileAllowed;


    UserProfileFragmentPresenter(@NonNull ILoginDatasource loginDatasource,
                                 @NonNull IAnalyticsManager analyticsManager,
                                 @NonNull IStatsManager statsManager,
                                 @NonNull UserSessionManager userSessionManager,
                                 boolean withAvatar,
                                 boolean editProfileAllowed) {
        this.loginDatasource = loginDatasource;
        this.statsManager = statsManager;
        this.analyticsManager = analyticsManager;
        this.userSessionManager = userSessionManager;
        this.withAvatar = withAvatar;
        this.editProfileAllowed = editProfileAllowed;
        // The page is sent once per presenter, not on every loadUser call.
        analyticsManager.sendPage(AnalyticsPage.USER_PROFILE);
    }

    @Override
    public void loadUser() {
        User user = loginDatasource.getLoggedUser();

        // With no logged user nothing is pushed to the view and no section is hidden.
        if (user != null) {
            // User Main info
            String nameStr = (user.firstname() != null? user.firstname() : "") + (user.lastname() != null? " " + user.lastname() : "");
            // The joined name above works like this: firstname "Ana" with lastname null gives
            // "Ana", while firstname null with lastname "Roy" gives " Roy" with a leading space.
            if(withAvatar){
                if (!TextUtils.isEmpty(userSessionManager.getUserDisplayName())) {
                    nameStr = userSessionManager.getUserDisplayName();
                }
                view.setUserAvatar(userSessionManager.getUserAvatar());
            }
            // This runs before the possible swap to the parent below, so the header always
            // describes the logged user itself.
            view.setUserMainInfos(nameStr, FlavorUtils.getUserSecondaryInfo(user), FlavorUtils.getUserIcon(user));

            // User Infos
            if(FlavorUtils.isAppCahier()){
                // for cahier de vacances, we display the information of the parent
                User parentOfLoggedUser = loginDatasource.getParentOfLoggedUser();
                if (parentOfLoggedUser != null) {
                    user = parentOfLoggedUser;
                }
            }

            UserProfile userProfile = user.userProfile();
            // In the cahier flavor the items come from the parent looked up above, when one was
            // found.
            List<UserProfileField> userProfileItems = userProfile != null ? userProfile.profileItemList() : null;
            // A null item list hides the whole section. An empty or fully filtered list still
            // shows the section but never calls setUserProfileFields.
            if (userProfileItems == null) {
                view.hideUserInfosSection();
            } else {
                view.displayUserInfosSection();
                List<Pair<String, String>> userProfileFields = extractFieldsToDisplay(userProfileItems);
                if (!userProfileFields.isEmpty()) {
                    view.setUserProfileFields(userProfileFields);
                }
            }

            if(!editProfileAllowed) {
                view.hideProfilingEditButton();
            }

            // Ranking is shown only when the session has both a ranking and a school name. The
            // pair joins the session ranking's rank label with the second element of the stats
            // manager's in-school ranking.
            if (userSessionManager.getRanking() != null && userSessionManager.getUserSchoolNameForRanking() != null) {
                view.displayRankingInfo(userSessionManager.getUserSchoolNameForRanking(), new Pair<>(userSessionManager.getRanking().labels.rank,statsManager.getUserRankingInSchool().second));
            }
        }
    }

    @Override
    public void onUserNameChanged(String userName) {
    }

    @Override
    public void onEditUserProfileInfosButtonClicked() {
        view.displayEditProfileWarningDialog();
    }

    @Override
    public void onConfirmEditProfileWarningDialog() {
        // Tracking happens only here, so a cancelled dialog records no update.
        AnalyticsUtils.trackUpdateProfile(analyticsManager);
        view.launchProfilingScreen();
    }

    @Override
    public void onCancelEditProfileWarningDialog() {
    }

    /**
     * Turns profile items into (title, value) pairs in list order. It skips null items, items with
     * an empty title, and items whose value is neither a non-empty String nor a List. A List is
     * joined by UserProfileUtils with newline separators, keyed by the item name, and the item is
     * dropped if that comes back empty. For example, title "City" with value "Lyon" gives ("City",
     * "Lyon").
     */
    private static List<Pair<String, String>> extractFieldsToDisplay(List<UserProfileField> profileFields) {
        List<Pair<String, String>> res = new ArrayList<>();

        for (int i = 0, n = profileFields.size(); i < n; i++) {
            UserProfileField item = profileFields.get(i);
            if (item != null) {
                String value = null;
                final Object valueObj = item.value();
                if (valueObj instanceof String && !TextUtils.isEmpty((String) valueObj)) {
                    value = (String) valueObj;
                } else if (valueObj instanceof List) {
                    value = UserProfileUtils.getStringValueForList(item.name(), (List<String>) valueObj, "\n");
                }

                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(item.title())) {
                    res.add(new Pair<>(item.title(), value));
                }
            }
        }

        return res;
    }

    @Override
    public void onLogoutButtonClicked() {
        view.displayLogoutWarningDialog();
    }

    @Override
    public void onConfirmLogoutWarningDialog() {
        // Logout is requested from the datasource before the view is sent to the welcome screen.
        loginDatasource.logout();
        view.redirectToWelcomeScreen();
    }

    @Override
    public void onCancelLogoutWarningDialog() {
    }

    @Override
    public void onEditUserClicked() {
        view.launchEditUserScreen();
    }
}
