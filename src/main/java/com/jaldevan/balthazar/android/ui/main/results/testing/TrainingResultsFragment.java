/*
 * Hosts up to two results panes, one for a testing category and one for an exam category. Each
 * pane is a TestingResultsFragment child placed in its own container and tagged with its content
 * type's apiValue. The children report back through onResultsLoaded, and this parent keeps an
 * empty flag per type. Once both are empty, only the testing pane (or the exam pane when there is
 * no testing category) stays, showing its empty view; otherwise both panes wrap their content with
 * their lists forced visible. There is no presenter of its own.
 */
package com.jaldevan.balthazar.android.ui.main.results.testing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.ui.core.BaseMvpFragment;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

public class TrainingResultsFragment extends BaseMvpFragment implements TestingResultsFragment.TestingResultsFragmentListner {

    /**
     * Argument keys for the two categories. Either may be stored as null, in which case that pane
     * is never created.
     */
    private static final String EXTRA_CATEGORY_TESTING = "EXTRA_CATEGORY_TESTING";
    private static final String EXTRA_CATEGORY_EXAM = "EXTRA_CATEGORY_EXAM";

    private Category categoryExam;
    private Category categoryTesting;
    /**
     * Both flags start false and are set from child reports. The flag of a missing category is
     * forced true when the other pane reports.
     */
    private boolean emptyExam;
    private boolean emptyTesting;
    private View root;

    public static TrainingResultsFragment newInstance(Category categoryTesting, Category categoryExam) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_CATEGORY_TESTING, categoryTesting);
        args.putParcelable(EXTRA_CATEGORY_EXAM, categoryExam);

        TrainingResultsFragment fragment = new TrainingResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Mvp.IPresenter createPresenter() {
        // No presenter: this screen only arranges child fragments and reacts to their reports.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_training_results, container, false);

        // Children are added only on first creation; after a restore the child fragment manager
        // brings them back, and the category fields are read again from the arguments.
        if (getArguments() != null) {
            categoryExam = getArguments().getParcelable(EXTRA_CATEGORY_EXAM);
            categoryTesting = getArguments().getParcelable(EXTRA_CATEGORY_TESTING);
        }
        if (savedInstanceState == null && getArguments() != null) {

            if (categoryTesting != null) {
                // The second argument is true only when one category is missing; inside this
                // branch it reduces to categoryExam == null.
                TestingResultsFragment testingResultsFragment = TestingResultsFragment.newInstance(categoryTesting, (categoryTesting == null || categoryExam == null));
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.content_container_testing, testingResultsFragment, ContentType.TESTING.apiValue())
                        .commit();
                if (categoryExam == null) {
                    // On a testing-only screen, the testing container fills the parent.
                    root.findViewById(R.id.content_container_testing).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                }

            }

            if (categoryExam != null) {
                TestingResultsFragment examResultFragment = TestingResultsFragment.newInstance(categoryExam, (categoryTesting == null || categoryExam == null));
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.content_container_exam, examResultFragment, ContentType.EXAM.apiValue())
                        .commit();
                if (categoryTesting == null) {
                    // On an exam-only screen, the exam container fills the parent.
                    root.findViewById(R.id.content_container_exam).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }

        }

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResultsLoaded(ContentType contentType, boolean empty) {
        // Example with both panes present: testing reports empty first while emptyExam is still
        // false, so both lists are forced visible. When exam then reports empty, both flags are
        // true and the screen collapses to the testing empty view.
        if (contentType == ContentType.TESTING) {
            emptyTesting = empty;
            if (categoryExam == null) {
                emptyExam = true;
            }
        } else if (contentType == ContentType.EXAM) {
            emptyExam = empty;
            // With no testing category, no testing result will ever arrive.
            if (categoryTesting == null) {
                emptyTesting = true;
            }
        }

        // When both are empty, only the testing pane stays, showing its empty view, and the exam
        // container collapses to zero height; an exam-only screen shows the exam empty view.
        if (emptyTesting && emptyExam) {
            if (categoryTesting != null) {
                root.findViewById(R.id.content_container_testing).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                root.findViewById(R.id.content_container_exam).getLayoutParams().height = 0;

                Fragment testing = getChildFragmentManager().findFragmentByTag(ContentType.TESTING.apiValue());
                if (testing instanceof TestingResultsFragment) {
                    ((TestingResultsFragment) testing).showEmptyView();
                }
            } else {
                Fragment exam = getChildFragmentManager().findFragmentByTag(ContentType.EXAM.apiValue());
                if (exam instanceof TestingResultsFragment) {
                    ((TestingResultsFragment) exam).showEmptyView();
                }
            }
        } else {
            // Any non-empty state restores both containers to wrap content, undoing an earlier
            // collapse.
            root.findViewById(R.id.content_container_testing).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            root.findViewById(R.id.content_container_exam).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            Fragment testing = getChildFragmentManager().findFragmentByTag(ContentType.TESTING.apiValue());
            // A tag with no fragment yields null, which fails instanceof, so an absent pane is
            // skipped.
            if (testing instanceof TestingResultsFragment) {
                ((TestingResultsFragment) testing).forceShowList();
            }
            Fragment exam = getChildFragmentManager().findFragmentByTag(ContentType.EXAM.apiValue());
            if (exam instanceof TestingResultsFragment) {
                ((TestingResultsFragment) exam).forceShowList();
            }
        }
    }

}
