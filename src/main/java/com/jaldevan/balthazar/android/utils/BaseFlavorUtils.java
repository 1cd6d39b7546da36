/*
 * Supplies default answers for flavor-specific behavior. These are fixed feature switches; null,
 * zero or empty defaults for videos, sounds, fragments and auto-login credentials; values read
 * from Android resources; and score mapping. Every method is static and no fields are kept, so
 * each result depends only on its arguments and the app's resources. getWelcomeFragment asks
 * FlavorUtils, not this class, for the welcome video name, and the score getters pass straight
 * through to CalculationUtils.
 */
package com.jaldevan.balthazar.android.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryContentProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression;
import com.jaldevan.balthazar.android.core.model.user.MemberAccessType;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.login.LoginActivity;
import com.jaldevan.balthazar.android.ui.login.welcome.WelcomeSimpleFragment;
import com.jaldevan.balthazar.android.ui.login.welcome.WelcomeVideoFragment;
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment;
import com.jaldevan.balthazar.android.ui.main.training.TrainingType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BaseFlavorUtils {

    public static boolean sendAppsEvents() {
        return true;
    }

    public static boolean isAppUnique() {
        return false;
    }

    public static boolean isAppAfrica() {
        return false;
    }

    public static boolean isAppPuissanceAlpha() {
        return false;
    }

    public static boolean isAppMain() {
        return true;
    }

    public static boolean isAppBonsPlans() {
        return false;
    }

    public static boolean isAppBilanCompetences() {
        return false;
    }

    public static boolean isAppNomadSchool() {
        return false;
    }

    public static boolean isAppConcoursAvenir() {
        return false;
    }

    public static boolean isAppTestsConcours() {
        return true;
    }

    public static boolean isAppFonctionPublique() {
        return true;
    }

    public static boolean isAppTestsFrancais() {
        return false;
    }

    public static boolean isAppPasserelle() {
        return false;
    }

    public static boolean isAppFondationOrange() {
        return false;
    }

    public static boolean isAppCahier() {
        return false;
    }

    public static boolean isFullOfflineApp() {
        return false;
    }

    /**
     * Collections.emptyList() is immutable, so a caller that wants to add sounds must copy the
     * list first.
     */
    public static List<Integer> getQuizAnwserRightSounds() {
        return Collections.emptyList();
    }

    public static List<Integer> getQuizAnwserWrongSounds() {
        return Collections.emptyList();
    }

    public static boolean hasLibraryAffinitaire() {
        return true;
    }

    public static boolean hasSounds() {
        return false;
    }

    public static boolean isAnalyticsTrackingEnabled() {
        return true;
    }

    /**
     * A null result means this default provides no fragment, so callers must check before using
     * it.
     */
    public static AbstractMainFragment getAdventureFragment(Category category) {
        return null;
    }

    public static String getInitialContentDatabaseAssetFileName() {
        return null;
    }

    public static boolean hasBusinessData() {
        return true;
    }

    public static boolean isBackgroundSynchroEnabled() {
        return true;
    }

    public static boolean isDynamicSynchroEnabled () {
        return true;
    }

    public static String getWelcomeVideoFilename() {
        return null;
    }

    public static String getIntroVideoFilename() {
        return null;
    }

    public static String getParentVideoFilename() {
        return null;
    }

    /**
     * 0 is never a valid Android resource id.
     */
    public static int getClickSound() {
        return 0;
    }

    public static boolean canGenerateLeads() {
        return true;
    }

    /**
     * Picks the plain welcome screen on tablets or when FlavorUtils reports no video filename, so
     * only phones with a video get WelcomeVideoFragment. A new fragment is built on each call.
     */
    public static Fragment getWelcomeFragment(Context context) {
        Fragment fragment;
        if (TextUtils.isEmpty(FlavorUtils.getWelcomeVideoFilename()) || TabletUtils.isTablet(context)) {
            fragment = new WelcomeSimpleFragment();
        } else {
            fragment = new WelcomeVideoFragment();
        }

        return fragment;
    }

    public static float getTextToSpeechRate() {
        return 1;
    }

    public static String getUserSecondaryInfo(User user) {
        // The email is returned as is, with no formatting.
        return user.email();
    }

    public static List<String> allowedSignupFields() {
        return Collections.emptyList();
    }

    /**
     * A null pair means no credentials are supplied for automatic login.
     */
    public static Pair<String, String> getAutoLoginCredentials() {
        return null;
    }

    /**
     * The body is empty, so by default the user view gets no click handling.
     */
    public static void setUserEditClickListener(Fragment fragment, TextView userView) {

    }

    public static int getUserIcon(User user) {
        return R.drawable.ic_user;
    }

    public static Intent getProfilingStartingIntent(Context context) {
        // Each call returns a new explicit Intent for LoginActivity, and the caller must start it.
        Intent intent = new Intent(context, LoginActivity.class);
        // 2 = profiling fragment type
        intent.putExtra("com.jaldevan.balthazar.android.ui.login.LoginActivity.FragmentType", 2);
        return intent;
    }

    public static Quiz.QUIZ_MENTION getMention(int score) {

        // Bands: below 25 gives REPEAT_A_YEAR, 25 to 49 RETAKE, 50 to 59 GOOD_ENOUGH, 60 to 79
        // WELL, 80 to 99 VERY_WELL, and 100 or more PERFECT; negative scores fall in the first
        // band.
        if (score < 25) {
            return Quiz.QUIZ_MENTION.REPEAT_A_YEAR;
        } else if (score < 50) {
            return Quiz.QUIZ_MENTION.RETAKE;
        } else if (score < 60) {
            return Quiz.QUIZ_MENTION.GOOD_ENOUGH;
        } else if (score < 80) {
            return Quiz.QUIZ_MENTION.WELL;
        } else if (score < 100) {
            return Quiz.QUIZ_MENTION.VERY_WELL;
        } else {
            return Quiz.QUIZ_MENTION.PERFECT;
        }

    }

    public static boolean canResetProgressions() {
        return false;
    }

    public static boolean canSaveProgressions() {
        return true;
    }

    public static boolean unlockEssentialsAndAnnals() {
        return false;
    }

    public static String getDisplayScore(float score) {
        // Maps a score out of 100 onto 20 by dividing by 5 and rounding. For example, 87.5 gives
        // 17.5, which rounds to 18 and shows "18/20"; 40 shows "08/20" because %02d pads to two
        // digits.
        return String.format(
                "%02d/20"
                , Math.round(score / 5f)
                , Locale.getDefault());
    }

    public static float getMinScoreToUnlockSecondaryQuiz() {
        // A fixed threshold of 70.
        return 70;
    }

    public static boolean showToolbarLogo() {
        return true;
    }

    public static float getScore(CategoryWithIconContentProgression progression) {
        return CalculationUtils.getScore(progression);
    }

    public static float getScore(CategoryContentProgression progression) {
        return CalculationUtils.getScore(progression);
    }

    public static float getScoreOverTotal(CategoryContentProgression progression) {
        return CalculationUtils.getScoreOverTotal(progression);
    }

    /**
     * Always false, so this default never requires signup before a quiz continues.
     */
    public static boolean checkMustSignupBeforeContinuingQuiz(int maxRankInQuiz, TrainingType trainingType, SharedPreferencesUtils spu) {
        return false;
    }

    public static boolean isRatingDialogEnabled() {
        return true;
    }

    public static boolean isAdsEnabled(Context context) {
        // These flags come from boolean resources, so their values follow the app's resource sets
        // rather than code.
        return context.getResources().getBoolean(R.bool.isAdsEnabled);
    }

    public static boolean isFavoriteListAvailable(Context context) {
        return context.getResources().getBoolean(R.bool.isFavoritesEnabled);
    }

    public static boolean isRankingEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.isRankingEnabled);
    }

    /**
     * Parses a resource string such as "[a, b]". The brackets are removed, the rest is split on
     * commas, and each trimmed piece is mapped through MemberAccessType.Companion.fromApiValue.
     * The resulting list keeps the resource's order and any duplicates.
     */
    public static List<MemberAccessType> getAvailableAccessTypes(Context context) {
        String memberAccessTypeFlavors = context.getString(R.string.available_access_types);

        if (!TextUtils.isEmpty(memberAccessTypeFlavors)) {
            // replaceAll takes a regex, so "[" must be escaped, while a lone "]" is already
            // literal.
            memberAccessTypeFlavors = memberAccessTypeFlavors
                    .replaceAll("\\[", "")
                    .replaceAll("]", "");

            String[] memberAccessTypeFlavorsSplitted = memberAccessTypeFlavors.split(",");
            List<MemberAccessType> memberAccessTypes = new ArrayList<>();
            for (String apiName : memberAccessTypeFlavorsSplitted) {
                MemberAccessType memberAccessType = MemberAccessType.Companion.fromApiValue(apiName.trim());
                memberAccessTypes.add(memberAccessType);
            }
            return memberAccessTypes;
        } else {
            // An empty resource string gives the immutable empty list.
            return Collections.emptyList();
        }

    }


}
