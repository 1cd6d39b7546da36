/*
 * Builds the results pager from the first category of three content types. Course and quiz get one
 * tab. Testing and exam share a second tab, which appears when either exists. The pages and titles
 * lists are filled together so their indexes match, and the adapter reads both. Tabs are hidden
 * unless there are at least two pages.
 */
package com.jaldevan.balthazar.android.ui.main.results;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.ui.core.BaseMvpFragment;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.ui.main.results.courseAndQuiz.CourseAndQuizResultsFragment;
import com.jaldevan.balthazar.android.ui.main.results.testing.TrainingResultsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Results page of the home screen: one tab for the course and quiz results and one for the testing
 * and exam results, each shown only when its categories exist.
 */
public class ResultsFragment extends BaseMvpFragment<Mvp.IPresenter> {

    public static ResultsFragment newInstance() {
        return new ResultsFragment();
    }

    @Override
    protected Mvp.IPresenter createPresenter() {
        // No presenter: all data is read directly from the datasource in onViewCreated.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_results, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each lookup can return null when no category of that type exists, and each null removes
        // or changes a tab below.
        ILibraryBookContentDatasource datasource = DatasourceFactory.libraryBookContentDatasource(requireContext());
        Category courseAndQuiz = datasource.getFirstCategoryForContentType(ContentType.COURSE_AND_QUIZ);
        Category testing = datasource.getFirstCategoryForContentType(ContentType.TESTING);
        Category exam = datasource.getFirstCategoryForContentType(ContentType.EXAM);

        // Final so the anonymous adapter can capture them. Each page is added together with its
        // title so the two lists stay the same length.
        final List<Fragment> pages = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        if (courseAndQuiz != null) {
            pages.add(CourseAndQuizResultsFragment.newInstance(courseAndQuiz));
            titles.add(courseAndQuiz.getTitle());
        }
        // Either category may be null and both are passed through as they are. The title comes
        // from testing, falling back to exam; for example, with no testing category the tab takes
        // exam's title.
        if (testing != null || exam != null) {
            pages.add(TrainingResultsFragment.newInstance(testing, exam));
            titles.add(testing != null ? testing.getTitle() : exam.getTitle());
        }

        ViewPager viewPager = view.findViewById(R.id.results_viewpager);
        // The child fragment manager ties the pages to this fragment's lifecycle. With
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Returns the instances built above rather than creating new ones.
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        TabLayout tabLayout = view.findViewById(R.id.results_tablayout);
        tabLayout.setupWithViewPager(viewPager);
        // For example, with only the course page the tabs are hidden. With no category at all the
        // pager is empty and the tabs are hidden too.
        tabLayout.setVisibility(pages.size() > 1 ? View.VISIBLE : View.GONE);
    }
}
