/*
 * Shows a single content screen opened from a local notification or a deep link. The content type
 * comes from the extra set by start() or is derived from the intent's data URI. readExtras then
 * looks up the first category for that type and puts the matching fragment in the container, or
 * else relaunches the main screen and finishes. Two deep link paths, profiling and voucher, only
 * start other activities and finish. As an IMainActivity host it keeps toolbar title, up arrow,
 * tab layout and fragment replacement, and leaves most other callbacks empty. Back pops fragments
 * first, then exits.
 */
package com.jaldevan.balthazar.android.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.games.PlayGamesManager;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.ui.core.SharingType;
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.ui.login.LoginActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.disciplineList.DisciplineListFragment;
import com.jaldevan.balthazar.android.ui.main.events.agenda.EventsAgendaFragment;
import com.jaldevan.balthazar.android.ui.main.games.PlayGamesActivity;
import com.jaldevan.balthazar.android.ui.main.nomadplus.NomadPlusVoucherDialogActivity;
import com.jaldevan.balthazar.android.ui.main.training.TrainingFragment;
import com.jaldevan.balthazar.android.ui.profile.UserProfileAndRankingFragment;
import com.jaldevan.balthazar.android.ui.profile.UserProfileFragment;
import com.jaldevan.balthazar.android.utils.AppEventsManager;
import com.jaldevan.balthazar.android.utils.FlavorUtils;
import com.jaldevan.balthazar.android.utils.IntentUtils;

public class LocalNotificationActivity extends BaseMvpActivity implements IMainActivity {

    /**
     * Carries the type's API string; readExtras maps it back with ContentType.fromApiValue.
     */
    private static final String EXTRA_CONTENT_TYPE = "extra_content_type";

    @BindView(R.id.notifscreen_tablayout)
    TabLayout screenTabLayout;

    private ContentType contentType;
    /**
     * True only when a known type came from the extra; handleBack then just finishes instead of
     * relaunching the main screen.
     */
    private boolean upNavigation;

    public static void start(Context context, ContentType contentType) {
        Intent starter = new Intent(context, LocalNotificationActivity.class);
        // With a null type no extra is added, so readExtras relies on the intent's data URI.
        if (contentType != null){
            starter.putExtra(EXTRA_CONTENT_TYPE, contentType.apiValue());
        }

        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_notification);
        ButterKnife.bind(this);

        // readExtras may already start other activities and call finish; setupToolbar still runs
        // afterwards.
        readExtras();
        setupToolbar();
    }

    @Override
    public void onBackPressed() {
        // System back and the toolbar arrow share one rule through handleBack.
        handleBack();
    }

    private void readExtras(){
        Intent intent = getIntent();

        this.contentType = ContentType.fromApiValue(intent.getStringExtra(EXTRA_CONTENT_TYPE));
        // UNKNOWN counts as no extra: the data URI is consulted and upNavigation stays false.
        if (this.contentType == ContentType.UNKNOWN){
            this.contentType = null;
        }
        else {
            this.upNavigation = true;
        }

        if (contentType == null){
            Uri uri = intent.getData();
            if (uri != null){

                String uriAsString = uri.toString();

                // Matching is a substring test on the whole URI, so the profiling path is tested
                // first and wins if a URI contains both paths.
                if (uriAsString.contains(getString(R.string.app_deeplink_profiling_path))) {
                    // The main screen is started before the profiling editor, so the editor ends
                    // up on top of it.
                    launchMainScreenAsNewNavigation();
                    startActivity(LoginActivity.getEditProfilingStartingIntent(this));
                    finish();
                }
                else if (uriAsString.contains(getString(R.string.app_deeplink_nomadplus_voucher_path))) {
                    // The home screen is started under the voucher dialog only when this activity
                    // is the task root; otherwise the existing task already sits below.
                    if (isTaskRoot()) {
                        startActivity(MainActivity.getHomeStartingIntent(this));
                    }
                    startActivity(NomadPlusVoucherDialogActivity.Companion.getStartingIntent(this));
                    finish();
                }
                else {
                    contentType = IntentUtils.getContentTypeFromDeeplinkUri(this, uri);
                }
            }
        }

        if (contentType != null)
        {
            // Looked up even when the activity is recreated, so the toolbar title can be restored.
            Category category = DatasourceFactory.libraryBookContentDatasource(getApplicationContext()).getFirstCategoryForContentType(contentType);
            // An empty container means a fresh start; a restored fragment means recreation, so
            // nothing new is added.
            if (getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container) == null) {
                displayLocalNotificationFragment(category);
            }
            else if (category != null && category.getTitle() != null) {
                // Recreated: the restored fragments and back stack are kept as they are.
                setToolbarTitle(category.getTitle());
            }

            // These runs on every readExtras call, recreation included. APPLICATION_RATING and
            // GAME fall to the default branch below, which relaunches the main screen and
            // finishes, and the store page or games activity is still started afterwards.
            if (contentType == ContentType.APPLICATION_RATING) {
                startActivity(IntentUtils.createStoreIntent(this, getPackageName()));
            }
            else if (contentType == ContentType.GAME && PlayGamesManager.isPlayGamesAvailable(this)) {
                startActivity(PlayGamesActivity.getStartingIntent(this));
            }
        }
    }

    /**
     * The switch reads this.contentType, which must be non-null; readExtras calls this only after
     * checking that. Example: EXAM gives a DisciplineListFragment built as a main tab for the
     * category; AGENDA ignores the category.
     */
    public void displayLocalNotificationFragment(Category category) {

        if (category != null) {

            // Setup main toolbar title
            String categoryTitle = category.getTitle();
            if (categoryTitle != null) {
                this.setToolbarTitle(categoryTitle);
            }

            AbstractMainFragment localNotificationFragment = null;
            switch (this.contentType) {
                case COURSE_AND_QUIZ:
                case TESTING:
                case EXAM:
                    localNotificationFragment = DisciplineListFragment.Companion.newInstanceAsMainTab(category);
                    break;
                case PROFILE:
                    // The PROFILE screen variant depends on the build flavor.
                    if (!FlavorUtils.isAppUnique()) {
                    localNotificationFragment = UserProfileFragment.newInstance();
                    }
                    else {
                        localNotificationFragment = UserProfileAndRankingFragment.Companion.newInstance();
                    }
                    break;
                case AGENDA:
                    localNotificationFragment = EventsAgendaFragment.Companion.newInstance();
                    break;
                case TRAINING:
                    localNotificationFragment = TrainingFragment.newInstance(category);
                    break;
                default:
                    localNotificationFragment = null;
            }

            if (localNotificationFragment != null) {
                FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                // Not added to the back stack, so back on this first fragment finds nothing to pop
                // and leaves the activity.
                fragmentTransaction.replace(R.id.activity_fragment_container, localNotificationFragment);
                fragmentTransaction.commit();
            }
            else {
                this.launchMainScreenAsNewNavigation();
                this.finish();
            }

        } else {
            // No category found for this content type
            this.launchMainScreenAsNewNavigation();
            this.finish();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = this.findViewById(com.jaldevan.fonctionpublique.R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden because setToolbarTitle writes into a text view inside
            // the toolbar.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The navigation icon goes through the same back handling as the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    private void handleBack() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // Returns false when the back stack is empty, which is the signal to leave the screen.
        boolean popBackStackImmediate = fragmentManager.popBackStackImmediate();
        if (!popBackStackImmediate) {
            // Example: opened by start() with a known type, upNavigation is true and the activity
            // just finishes; opened by a deep link, the main screen is relaunched first.
            if (!this.upNavigation) {
                this.launchMainScreenAsNewNavigation();
            }
            this.finish();
        }
    }

    private void setToolbarTitle(String title) {
        Toolbar toolbar = this.findViewById(com.jaldevan.fonctionpublique.R.id.activity_toolbar);
        TextView toolbarTitleTextView = toolbar.findViewById(com.jaldevan.fonctionpublique.R.id.activity_toolbar_title_textview);
        toolbarTitleTextView.setText(title);
    }

    @Override
    public void setDisplayUpArrow(boolean displayUpArrow) {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(displayUpArrow);
        }
    }

    /**
     * These IMainActivity callbacks are left empty, so fragments calling them get no effect in
     * this host.
     */
    @Override
    public void onLogoutButtonClicked() {

    }

    @Override
    public void onSubTabSelected(int position) {
    }

    @Override
    public void retrySynchronization() {

    }

    @Override
    public void displayAppBarLayout(boolean displayAppBarLayout) {

    }

    /**
     * Navigation
     */

    @Override
    public void replaceContentFragment(AbstractMainFragment fragment, boolean addToBackStack) {
        internalReplaceContentFragment(fragment, addToBackStack, false);
    }

    @Override
    public void replaceContentFragment(AbstractMainFragment fragment, boolean addToBackStack, boolean resetBackStack) {
        // Every overload passes false for clearing, so resetBackStack and the tag are ignored here
        // and the back stack is never cleared through these calls.
        internalReplaceContentFragment(fragment, addToBackStack, false);
    }

    @Override
    public void replaceContentFragment(AbstractMainFragment fragment, String fragmentTag, boolean addToBackStack, boolean resetBackStack) {
        internalReplaceContentFragment(fragment, addToBackStack, false);
    }

    private void internalReplaceContentFragment(AbstractMainFragment fragment, boolean addToBackStack, boolean clearFragmentBackStack) {
        if (clearFragmentBackStack) {
            resetFragmentBackStack();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.activity_fragment_container, fragment);
        if (addToBackStack) {
            // Each entry is named after the fragment's simple class name; handleBack pops these
            // one at a time.
            fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        fragmentTransaction.commit();
    }

    private FragmentManager resetFragmentBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        return fragmentManager;
    }

    /**
     * Private, so AbstractMainFragment's tab helpers, which look for MainActivity, never reach it;
     * only setupToolbar calls it.
     */
    private void setupTabLayout(ViewPager viewPager) {
        if (viewPager == null) {
            screenTabLayout.setVisibility(View.GONE);
        } else {
            screenTabLayout.setVisibility(View.VISIBLE);
            screenTabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    public void setupToolbar(String title, boolean displayBackButton, ViewPager viewPager) {
        setToolbarTitle(title);
        // displayBackButton is ignored: the up arrow is always shown here.
        setDisplayUpArrow(true);
        setupTabLayout(viewPager);
    }

    @Override
    public void setupSearchIcon(boolean display) {

    }

    @Override
    public void setupMoreMenuIcon(boolean display) {

    }

    @Override
    public void displayShareApplicationDialog() {
        ApplicationInfo applicationInfo = this.getApplicationInfo();
        PackageManager packageManager = this.getPackageManager();
        CharSequence applicationName = packageManager.getApplicationLabel(applicationInfo);

        // Shares the installed app's label, then records a share event with the app events
        // manager.
        this.displayShareDialog(SharingType.APPLICATION, null, applicationName.toString());

        AppEventsManager appEventsManager = DatasourceFactory.appEventsManager(this);
        appEventsManager.trackAppEvent(appEventsManager.createShareAppEvent(null, SharingType.APPLICATION, null, null));
    }

    /**
     * BaseMvpActivity implementation
     */

    @Override
    protected boolean isConnectedActivity() {
        return true;
    }

    @Override
    protected Mvp.IPresenter createPresenter() {
        // No presenter is created for this screen.
        return null;
    }

}
