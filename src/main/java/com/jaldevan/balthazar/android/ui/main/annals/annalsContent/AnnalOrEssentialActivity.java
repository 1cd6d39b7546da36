/*
 * Builds a tabbed pager for one category. The category comes from the intent extra or, failing
 * that, is looked up by the id carried in a deeplink URI, and the activity closes when neither
 * gives one. Pages are collected in a fixed order into two parallel lists: subject PDFs, then at
 * most one quiz list, then correction subcategories. An anonymous adapter then serves them by
 * index, so the two lists must always grow together.
 */
package com.jaldevan.balthazar.android.ui.main.annals.annalsContent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionList.TrainingAnnalsCorrectionListFragment;
import com.jaldevan.balthazar.android.ui.main.annals.annalsContent.subject.PostSubjectPDFFragment;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.annals.quizList.AnnalsQuizListFragment;
import com.jaldevan.balthazar.android.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of an annal or an essential: one tab per subject PDF, a tab with its quizzes if it has any,
 * and one tab per correction sub category. The tabs are hidden when there is a single page.
 * Opened with a category, or by a deeplink carrying the category id.
 */
public class AnnalOrEssentialActivity extends BaseMvpActivity<Mvp.IPresenter<?>> {

    /**
     * Intent extra keys written by getStartingIntent and read back in onCreate.
     */
    private static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";
    private static final String EXTRA_IS_EXAM = "EXTRA_IS_EXAM";

    /**
     * isExam is not used by this screen itself; it is forwarded to each correction list page.
     */
    public static Intent getStartingIntent(Context context, Category category, boolean isExam) {
        return new Intent(context, AnnalOrEssentialActivity.class)
                .putExtra(EXTRA_CATEGORY, category)
                .putExtra(EXTRA_IS_EXAM, isExam);
    }

    /**
     * Filled only through addPage, so index i of pages and pageTitles always describes the same
     * tab; the adapter reads both by position.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private final List<CharSequence> pageTitles = new ArrayList<>();

    @Override
    protected boolean isConnectedActivity() {
        return true;
    }

    @Override
    protected Mvp.IPresenter<?> createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If finish was already requested during the base setup, nothing more is built.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_annal_or_essential);
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // supportFinishAfterTransition lets a shared-element return transition play before
        // closing, instead of a plain finish.
        toolbar.setNavigationOnClickListener(v -> supportFinishAfterTransition());

        ILibraryBookContentDatasource contentDatasource = DatasourceFactory.libraryBookContentDatasource(getApplicationContext());
        Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        // Deeplink launches carry no parcelled category, so the id is parsed from the URI and the
        // category is loaded from the datasource.
        if (category == null && getIntent().getData() != null) {
            category = contentDatasource.getCategoryById(IntentUtils.getCategoryIdFromDeeplinkUri(this, getIntent().getData()));
        }
        // Covers an unknown deeplink id as well as a launch with neither source; the screen closes
        // instead of showing an empty pager.
        if (category == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.activity_toolbar_title)).setText(category.getTitle());

        // Deeplink launches lack this extra, so they default to non-exam mode.
        boolean isExam = getIntent().getBooleanExtra(EXTRA_IS_EXAM, false);
        // The order of the addPage calls fixes the tab order: subject PDFs come first, in the
        // order the datasource returns them.
        for (Post subject : contentDatasource.getCategoryPostChildren(category)) {
            addPage(PostSubjectPDFFragment.newInstance(category, subject), subject.getTitle());
        }
        List<Quiz> quizList = contentDatasource.getCategoryQuizzesChildren(category);
        // The quiz tab is added only when there is at least one quiz, so a category without
        // quizzes gets no empty tab.
        if (!quizList.isEmpty()) {
            addPage(AnnalsQuizListFragment.newInstance(category, new ArrayList<>(quizList)), getString(R.string.annalOrEssentialScreen_quiz_tab));
        }
        for (Category subcategory : contentDatasource.getCategorySubcategories(category)) {
            // Only CORRECTION subcategories become tabs; subcategories of any other content type
            // are skipped.
            if (ContentType.CORRECTION == subcategory.getContentType()) {
                addPage(TrainingAnnalsCorrectionListFragment.newInstance(category, subcategory, isExam), subcategory.getTitle());
            }
        }

        ViewPager viewPager = findViewById(R.id.annal_or_essential_viewpager);
        // getItem hands out the fragments built above, so the adapter only maps positions onto the
        // two lists.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles.get(position);
            }
        });
        TabLayout tabLayout = findViewById(R.id.annal_or_essential_tablayout);
        tabLayout.setupWithViewPager(viewPager);
        // The tab strip is hidden for zero or one page. For example, an annal with a single
        // subject PDF and no quizzes or corrections shows the pager alone, while two subjects make
        // the tabs visible.
        tabLayout.setVisibility(pages.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Appends to both lists together to keep them the same length for the adapter.
     */
    private void addPage(Fragment page, CharSequence title) {
        pages.add(page);
        pageTitles.add(title);
    }
}
