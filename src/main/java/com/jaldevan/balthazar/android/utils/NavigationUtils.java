/*
 * Turns a menu category into the screen shown for it. The three-argument overload switches on the
 * category's content type. Most types build a main fragment that is handed to
 * IMainView.replaceMenuContentFragment. A few act directly on the view, by starting an activity or
 * showing the share dialog, and leave the fragment null so nothing is replaced. Some branches also
 * depend on the build flavor through FlavorUtils or on the tablet layout flag.
 */
package com.jaldevan.balthazar.android.utils;

import android.content.Context;
import android.content.Intent;

import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.CategoryDisplayType;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment;
import com.jaldevan.balthazar.android.ui.main.IMainView;
import com.jaldevan.balthazar.android.ui.main.about.AboutFragment;
import com.jaldevan.balthazar.android.ui.main.coaching.CoachingHomeFragment;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.TabletCourseAndQuizFragment;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.disciplineList.DisciplineListFragment;
import com.jaldevan.balthazar.android.ui.main.events.agenda.EventsAgendaFragment;
import com.jaldevan.balthazar.android.ui.main.family.FamilyFragment;
import com.jaldevan.balthazar.android.ui.main.instructions.PagerPostsFragment;
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.NomadPlusLibraryFragment;
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.MyFutureFragment;
import com.jaldevan.balthazar.android.ui.main.results.dimensionTest.DimensionTestResultsFragment;
import com.jaldevan.balthazar.android.ui.main.results.mixed.SimpleResultsFragment;
import com.jaldevan.balthazar.android.ui.main.selection.HomeFragment;
import com.jaldevan.balthazar.android.ui.main.selection.favorites.MyFavoritesFragment;
import com.jaldevan.balthazar.android.ui.main.test.SingleTestFragment;
import com.jaldevan.balthazar.android.ui.main.training.TrainingFragment;
import com.jaldevan.balthazar.android.ui.profile.UserProfileActivity;
import com.jaldevan.balthazar.android.ui.profile.UserProfileFragment;
import com.jaldevan.balthazar.android.ui.profile.menu.ProfileAndSecondaryMenuFragment;

import java.util.Arrays;
import java.util.List;

public class NavigationUtils {

    /**
     * A fixed list of content types; being in it does not ensure a branch below, since TESTING and
     * EXAM have no case in either switch.
     */
    public static final List<ContentType> MAIN_TABS_CONTENT_TYPE = Arrays.asList(ContentType.COURSE_AND_QUIZ, ContentType.TRAINING,
            ContentType.TESTING, ContentType.EXAM, ContentType.DIMENSION_TEST, ContentType.HOME, ContentType.PARTNERS,
            ContentType.NOMAD_PLUS, ContentType.SECONDARY_MENU, ContentType.PROFILE, ContentType.RESULTS, ContentType.INSTRUCTIONS);

    private NavigationUtils() {
    }

    /**
     * Despite the name, nothing is returned: the chosen fragment, if any, is pushed to mainView.
     * Content types without a case do nothing, and a null content type would make the switch
     * throw.
     */
    public static void getMainFragmentForCategory(Category category, IMainView mainView, boolean isTabletLayout) {
        AbstractMainFragment mainFragment = null;
        switch (category.getContentType()) {
            case HOME:
                mainFragment = CoachingHomeFragment.Companion.newInstance();
                break;
            case COURSE_AND_QUIZ:
                //Separate logic tablet vs phone
                if (isTabletLayout && CategoryDisplayType.CENTER_CIRCLE != category.getDisplayType()) {
                    mainFragment = TabletCourseAndQuizFragment.newInstance(category);
                    break;
                } else {
                    mainFragment = DisciplineListFragment.Companion.newInstanceAsMainTab(category);
                }
                break;
            case DIMENSION_TEST:
                mainFragment = SingleTestFragment.Companion.newInstance(category);
                break;
            case TRAINING:
                mainFragment = TrainingFragment.newInstance(category);
                break;
            case RESULTS:
                // Only these two flavors get a results fragment; in any other flavor the fragment
                // stays null and the current content is left as it is.
                if (FlavorUtils.isAppBilanCompetences()) {
                    mainFragment = DimensionTestResultsFragment.Companion.newInstance(category, category);
                } else if (FlavorUtils.isAppConcoursAvenir()) {
                    mainFragment = SimpleResultsFragment.Companion.newInstance(category);
                }
                break;
            case FAVORITES:
                mainFragment = MyFavoritesFragment.newInstance();
                break;
            case SECONDARY_MENU:
                mainFragment = ProfileAndSecondaryMenuFragment.Companion.newInstance(category);
                break;
            case PARTNERS:
                mainFragment = MyFutureFragment.Companion.newInstance(category);
                break;
            case AGENDA:
                mainFragment = EventsAgendaFragment.Companion.newInstance();
                break;
            case PROFILE:
                // Only the Cahier flavor shows the profile inside the menu content. Other flavors
                // start UserProfileActivity, and no fragment replacement follows.
                if (FlavorUtils.isAppCahier()) {
                    mainFragment = UserProfileFragment.newInstance(category);
                } else {
                    mainView.startActivity(UserProfileActivity.getStartingIntent(mainView.getContext()));
                }
                break;
            case SHARE:
                // Share, like rating below, performs an action on the view and leaves the fragment
                // null.
                mainView.displayShareApplicationDialog();
                break;
            case ABOUT:
                mainFragment = AboutFragment.newInstance(category);
                break;
            case APPLICATION_RATING:
                Context context = mainView.getContext();
                // Builds an intent through IntentUtils for the running app's own package name and
                // starts it.
                Intent storeIntent = IntentUtils.createStoreIntent(context, context.getPackageName());
                mainView.startActivity(storeIntent);
                break;
            case ADVENTURE:
                // The flavor decides the fragment, and whatever it returns passes through the null
                // check below.
                mainFragment = FlavorUtils.getAdventureFragment(category);
                break;
            case INSTRUCTIONS:
                mainFragment = PagerPostsFragment.Companion.newInstance(category);
                break;
            case NOMAD_PLUS:
                mainFragment = NomadPlusLibraryFragment.Companion.newInstance();
                break;
            case FAMILY:
                mainFragment = FamilyFragment.Companion.newInstance(null);
                break;
        }
        // A null fragment means the category was handled directly or has no screen, so the current
        // content stays.
        if (mainFragment != null) {
            mainView.replaceMenuContentFragment(mainFragment);
        }
    }

    /**
     * Unlike the other overload, a null content type is checked first, and only HOME and PARTNERS
     * lead to a fragment; the position is passed on to HomeFragment.
     */
    public static void getMainFragmentForCategory(Category category, int categoryPosition, IMainView mainView) {
        AbstractMainFragment mainFragment = null;
        if (category.getContentType() != null) {
            switch (category.getContentType()) {
                case HOME:
                    mainFragment = HomeFragment.newInstance(category, categoryPosition);
                    break;
                case PARTNERS:
                    mainFragment = MyFutureFragment.Companion.newInstance(category);
                    break;
            }
        }
        if (mainFragment != null) {
            mainView.replaceMenuContentFragment(mainFragment);
        }
    }
}
