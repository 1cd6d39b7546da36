/*
 * Shows the course posts of one chapter as ViewPager pages with tabs, while CoursePresenter
 * handles loading, locking, sharing, favourites and reporting. onCreate wires the toolbar and
 * pager. It then reads the chapter from the Category extra, or from the deeplink path when the
 * intent has data, and passes the preselected post id before asking the presenter to load. The
 * presenter answers through the IView methods, mainly displayCourseList or displayEmptyView. Each
 * page selection goes back to the presenter and to the pager adapter. The share, favourite and
 * report menu appears only after displayShareButton.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.ContentLockedManager;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.ui.main.nomadplus.NomadPlusPurchaseActivity;
import com.jaldevan.balthazar.android.utils.IntentUtils;

import java.util.List;

import timber.log.Timber;

/**
 * Course screen: the course posts of a chapter, one tab each. A deeplink carries the chapter id in
 * its path.
 */
public class CourseActivity extends BaseMvpActivity<CourseMvp.IPresenter> implements CourseMvp.IView {

    /**
     * Intent extra keys: the Category parcelable and the id of the post whose page should open
     * first.
     */
    private static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";
    private static final String EXTRA_POST_ID = "EXTRA_POST_ID";

    public static Intent getCourseStartingIntent(Context context, Category category) {
        Intent intent = new Intent(context, CourseActivity.class);
        intent.putExtra(EXTRA_CATEGORY, category);
        return intent;
    }

    /**
     * Opens the chapter on the page of this post.
     */
    public static Intent getCourseStartingIntentForPost(Context context, Category category, Post post) {
        // A null post stores a null id, which matches no post, so the pager opens on page 0.
        return getCourseStartingIntent(context, category).putExtra(EXTRA_POST_ID, post != null ? post.id() : null);
    }

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ErrorView errorView;
    private CoursePagerAdapter adapter;
    private List<Post> coursePosts;
    /**
     * Gates onCreateOptionsMenu: while false, no menu is shown.
     */
    private boolean shareButtonDisplayed;

    @Override
    protected boolean isConnectedActivity() {
        return true;
    }

    @Override
    protected CourseMvp.IPresenter createPresenter() {
        Context context = getApplicationContext();
        return new CoursePresenter(DatasourceFactory.contentDatasource(context),
                DatasourceFactory.libraryBookContentDatasource(context),
                DatasourceFactory.getMemberSyncedDataSource(context),
                DatasourceFactory.loginDatasource(context),
                DatasourceFactory.analyticsManager(context),
                DatasourceFactory.counterManager(context),
                DatasourceFactory.libraryBookManager(context),
                DatasourceFactory.appEventsManager(context),
                DatasourceFactory.nomadPlusManager(context),
                new ContentLockedManager(context),
                DatasourceFactory.getUserSessionManager(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops when the activity is already finishing after super.onCreate, so no layout is
        // inflated and no load starts.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_course);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The up arrow goes through the presenter instead of finishing directly.
        toolbar.setNavigationOnClickListener(v -> presenter.onCloseToolbarButtonClicked());
        errorView = findViewById(R.id.course_error_view);
        tabLayout = findViewById(R.id.course_tablayout);
        viewPager = findViewById(R.id.course_viewpager);
        adapter = new CoursePagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Every swipe or tab tap goes through onCoursePageSelected, which reports the post to the
        // presenter.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onCoursePageSelected(position);
            }
        });

        Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        String categoryId = category != null ? category.id() : null;
        // Deeplink data wins over the Category extra, even when both are present.
        if (getIntent().getData() != null) {
            categoryId = IntentUtils.getCategoryIdFromDeeplinkUri(this, getIntent().getData());
        }
        // The preselected id is handed over before loadCategory starts the load, so the presenter
        // already has it when results come back.
        presenter.setPreselectedPostId(getIntent().getStringExtra(EXTRA_POST_ID));
        presenter.loadCategory(categoryId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter gets foreground and background events to match onResume and onPause.
        presenter.onActivityBecameForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onActivityBecameBackground();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected boolean isCoachingTrackable() {
        return true;
    }

    private void onCoursePageSelected(int position) {
        // The bounds check drops selections that arrive before displayCourseList stored the posts,
        // or while the screen is locked and coursePosts stays null.
        if (coursePosts != null && position >= 0 && position < coursePosts.size()) {
            presenter.setCurrentPostSelected(coursePosts.get(position));
            // The adapter is told which page is now on screen, after the presenter learns the
            // current post.
            adapter.notifyItemVisible(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu at all, including favourite and report, until
        // displayShareButton sets the flag.
        if (!shareButtonDisplayed) {
            return false;
        }
        getMenuInflater().inflate(R.menu.menu_quiz, menu);
        // The favourite title is read from the presenter each time the menu is rebuilt, so it
        // flips after an invalidate.
        menu.findItem(R.id.action_quiz_favorite).setTitle(presenter.isFavorite() ? R.string.quizScreen_menu_unfavorite : R.string.quizScreen_menu_favorite);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // Handled items return true. Anything else, such as the home item, falls through to super.
        if (itemId == R.id.action_quiz_share) {
            presenter.onShareButtonClicked();
        } else if (itemId == R.id.action_quiz_favorite) {
            presenter.onFavoriteButtonClicked();
        } else if (itemId == R.id.action_quiz_report) {
            presenter.onReportContentClicked();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // CourseMvp.IView
    // ---------------------------------------------------------------------------------------------

    @Override
    public void setToolbarTitle(String title) {
        ((TextView) findViewById(R.id.activity_toolbar_title)).setText(title);
    }

    /**
     * Locked content keeps the posts out and offers the subscription instead. The page of the
     * post asked by intent is opened first.
     */
    @Override
    public void displayCourseList(Category parentCategory, List<Post> coursePosts, boolean isLocked, boolean isSingleProductConfigured) {
        // On locked content the posts are never stored or given to the adapter, and the error view
        // offers a subscribe button instead.
        if (isLocked) {
            hideContentView();
            errorView.setErrorTitle(getString(R.string.lockedContentPopup_title_text));
            errorView.setErrorText(getString(R.string.lockedContentPopup_message_text));
            errorView.setErrorButtonListener(getString(R.string.lockedContentPopup_positiveButton_text), () -> presenter.onSubscribeToUnlockButtonClicked());
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        this.coursePosts = coursePosts;
        adapter.setCourseList(parentCategory, coursePosts);
        // Tabs show only with two or more posts, and a single post hides the tab strip.
        tabLayout.setVisibility(coursePosts.size() > 1 ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        int position = 0;
        String postId = getIntent().getStringExtra(EXTRA_POST_ID);
        // Looks for the post id from the intent, and the last match wins. With posts a, b, c and
        // id b, position is 1. With no id or no match it stays 0.
        for (int i = 0; postId != null && i < coursePosts.size(); i++) {
            if (postId.equals(coursePosts.get(i).id())) {
                position = i;
            }
        }
        // Jumps without animation.
        viewPager.setCurrentItem(position, false);
        final int selected = position;
        // ViewPager fires onPageSelected only when the page changes, so position 0 on a fresh
        // pager would never be reported. The selection is therefore reported explicitly once the
        // pager has run its pending work.
        viewPager.post(() -> onCoursePageSelected(selected));
    }

    @Override
    public void displayEmptyView() {
        // The empty state hides pager and tabs and shows the sad icon with the no-course text.
        hideContentView();
        errorView.setErrorIcon(R.drawable.sad);
        errorView.setErrorText(getString(R.string.courseScreen_noCourse_error_text));
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyView() {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void hideContentView() {
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
    }

    @Override
    public void displayShareButton() {
        // Invalidating makes onCreateOptionsMenu run again with the new flag.
        shareButtonDisplayed = true;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void hideShareButton() {
        shareButtonDisplayed = false;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void refreshOptionMenu() {
        // Rebuilds the menu so the favourite title is read again from isFavorite.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void openEmailToReportContent(String disciplineTitle, String chapterTitle, String postTitle, String userInfo) {
        // The report text is formatted from the discipline, chapter and post titles.
        String issueText = getString(R.string.courseScreen_reportContent_text, disciplineTitle, chapterTitle, postTitle);
        // Any failure to start the email intent, such as no email app, is only logged and the
        // screen stays as is.
        try {
            startActivity(IntentUtils.createReportContentEmailIntent(this, issueText, userInfo));
        } catch (Exception e) {
            Timber.e("Could not open email app");
        }
    }

    @Override
    public void openSubscriptionPage(String productVendorId) {
        startActivity(NomadPlusPurchaseActivity.Companion.getStartingIntent(this, productVendorId));
    }

    @Override
    public void redirectToNomadPlusTab() {
        // Opens the main screen on the Nomad Plus tab, then closes this screen so it is not left
        // behind.
        startActivity(MainActivity.getHomeStartingIntentToTab(this, ContentType.NOMAD_PLUS));
        finish();
    }

    @Override
    public void finishScreen() {
        finish();
    }
}
