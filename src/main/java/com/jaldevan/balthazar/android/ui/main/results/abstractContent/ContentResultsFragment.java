/*
 * Base fragment for a results screen: it binds an error view and a progress bar, fills top/flop
 * cards, and splits radar chart items into pages for a horizontal RecyclerView. onViewCreated
 * leaves both bound views visible but transparent, so the show and hide calls only animate alpha.
 * Subclasses supply their own layout and must bind through the same unbinder, which onDestroyView
 * releases. separateAndDisplayData picks page sizes from the item count and adds a page indicator
 * only when there is more than one page.
 */
package com.jaldevan.balthazar.android.ui.main.results.abstractContent;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression;
import com.jaldevan.balthazar.android.ui.core.BaseMvpFragment;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;
import com.jaldevan.balthazar.android.ui.core.views.recyclerview.CirclePagerItemDecoration;
import com.jaldevan.balthazar.android.ui.main.results.courseAndQuiz.RadarChartsResultsAdapter;
import com.jaldevan.balthazar.android.utils.AppThemeManager;
import com.jaldevan.balthazar.android.utils.CalculationUtils;
import com.jaldevan.balthazar.android.utils.FlavorUtils;
import com.jaldevan.balthazar.android.utils.TabletUtils;
import com.jaldevan.fonctionpublique.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentResultsFragment<PRESENTER extends ContentResultsMvp.IPresenter,ITEM>
        extends BaseMvpFragment<PRESENTER> implements ContentResultsMvp.IView<ITEM> {

    /**
     * Arguments key for the category id; CourseAndQuizResultsFragment.newInstance writes it and
     * onCreate reads it back.
     */
    public static final String CATEGORY_ID_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.main.results.abstractContent.ContentResultsFragment.categoryId";
    /**
     * Reference page size for chart splitting: item counts are compared to it and taken modulo it
     * to decide where pages break.
     */
    private static final int CHARTS_IDEAL_MAX_SIZE = 8;

    /**
     * Set in onCreateView and nulled in onDestroyView, so a subclass overriding onCreateView must
     * assign it or onDestroyView fails on null.
     */
    protected Unbinder unbinder;
    @BindView(R.id.list_errorview)
    protected ErrorView errorView;
    @BindView(R.id.list_progressbar)
    View progressBar;

    private String categoryId;

    /**
     * Last indicator added to the charts list, kept so that a later one-page result can remove it.
     */
    private CirclePagerItemDecoration circlePagerItemDecoration;
    protected boolean isTablet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if(args != null){

            // A missing key leaves categoryId null, for example when newInstance received a null
            // category.
            if(args.containsKey(CATEGORY_ID_BUNDLE_KEY)){
                categoryId = args.getString(CATEGORY_ID_BUNDLE_KEY);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isTablet = TabletUtils.isTablet(getLifecycleActivity());

        errorView.setVisibility(View.VISIBLE);
        //Hidden by default until shown through alpha animation
        errorView.setAlpha(0f);

        // The progress bar follows the same scheme, so displayProgressBar and hideProgressBar only
        // move its alpha between 0 and 1.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setAlpha(0f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields; unbinding twice without a new bind throws IllegalStateException
        // from the binding class.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.jaldevan.balthazar.android.R.layout.fragment_simple_list, container, false);
        // Binding picks the binding class of the runtime type, and a subclass binding fills
        // errorView and progressBar through its superclass constructor.
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void displayProgressBar() {
        progressBar.animate().alpha(1f);
    }

    @Override
    public void hideProgressBar() {
        progressBar.animate().alpha(0f);
    }

    /**
     * Empty defaults; subclasses that have a content list or charts override them.
     */
    @Override
    public void displayContentList() {
    }

    @Override
    public void hideContentList(){
    }

    @Override
    public void setChartItemsList(List<CategoryWithIconContentProgression> itemList) {
    }

    /**
     * Fills one card with an icon, a title, a score and a click handler. For annals content that
     * has a parent category, the title has two lines, such as "Parent:\nChapter"; otherwise it is
     * the category title. The score comes from the correct and total counts through
     * CalculationUtils and FlavorUtils, and is put into the score string resource. A click passes
     * this progression to presenter.onCardTopFlopClicked.
     */
    protected void setupCardTopFlop(ViewGroup targetViewGroup,
                                    CategoryWithIconContentProgression parentCategory,
                                    final CategoryWithIconContentProgression contentProgression,
                                    @DrawableRes int drawableResId,
                                    String cardTitle,
                                    String cardSubtitle){
        //Fill presentation model
        ((ImageView)targetViewGroup.findViewById(coil.base.R.id.icon)).setImageResource(drawableResId);

        TextView title_txt = targetViewGroup.findViewById(com.jaldevan.balthazar.android.R.id.txt_discipline_name);

        if(ContentType.ANNALS.equals(contentProgression.getContentType()) &&
                contentProgression.getParentCategory() != null){

            title_txt.setText(contentProgression.getParentCategory().getTitle()
                    + ":\n" + contentProgression.getCategory().getCategory().getTitle());
        }else{
            title_txt.setText(contentProgression.getCategory().getCategory().getTitle());
        }

        ((TextView)targetViewGroup.findViewById(R.id.txt_score))
                .setText(getString(com.jaldevan.balthazar.android.R.string.courseAndQuiz_quizChapterListScreen_score_text,
                        FlavorUtils.getDisplayScore(
                                CalculationUtils.getScore(
                                        contentProgression.getNumberOfContentCorrect(),
                                        contentProgression.getNumberOfContentTotal()))));

        //Setup click after
        targetViewGroup.setOnClickListener(view -> presenter.onCardTopFlopClicked(contentProgression));
    }

    /**
     * Lays chart pages out horizontally and turns off nested scrolling on the list.
     */
    protected void  setupChartsRecyclerView(RecyclerView recyclerView, RadarChartsResultsAdapter adapter){
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * The first page length given to doSeparateData depends on size % 8: remainder 2 gives 5, 3
     * gives 6, 4 gives 7, 0 or 5 to 7 gives 8, and 1 gives 9. Traced: 10 items split 5+5, 11 split
     * 6+5, 13 split 8+5, 16 split 8+8, 17 split 9+8 and 18 split 8+5+5.
     */
    protected void  separateAndDisplayData(RecyclerView recyclerView, RadarChartsResultsAdapter adapter, List<CategoryWithIconContentProgression> itemList) {
        List<List<CategoryWithIconContentProgression>> dataList = new ArrayList<>();
        int listSize = itemList.size();
        int modulo = listSize % CHARTS_IDEAL_MAX_SIZE;

        // Below 8 items the whole list is one page and doSeparateData is skipped.
        if (listSize < CHARTS_IDEAL_MAX_SIZE) {
            dataList.add(itemList);
        } else if (modulo  == 2) {
            dataList = doSeparateData(5, itemList, dataList);
        } else if (modulo  == 3) {
            dataList = doSeparateData(6, itemList, dataList);
        } else if (modulo  == 4) {
            dataList = doSeparateData(7, itemList, dataList);
        } else if (modulo == 0 || modulo >= 5) {
            dataList = doSeparateData(8, itemList, dataList);
        }else if(modulo == 1){
            dataList = doSeparateData(9, itemList, dataList);
        }
        adapter.setItemList(dataList);

        // An indicator is added only when there are pages to swipe between; with one page, any
        // stored decoration is removed.
        if(dataList.size() > 1){
            circlePagerItemDecoration = new CirclePagerItemDecoration(AppThemeManager.INSTANCE.getMainColor(), Color.LTGRAY);
            recyclerView.addItemDecoration(circlePagerItemDecoration);
        }else {
            if(circlePagerItemDecoration != null){
                recyclerView.removeItemDecoration(circlePagerItemDecoration);
            }
        }

    }

    /**
     * Up to 8 items, or exactly 9, make one page. Up to 16, or exactly 17, make two pages cut at
     * the given length. Larger lists make three pages: 8, the given length, and all remaining
     * items, so 40 items give 8, 8 and 24. Pages are subList views backed by itemList, not copies.
     */
    private List<List<CategoryWithIconContentProgression>> doSeparateData(int modulo, List<CategoryWithIconContentProgression> itemList, List<List<CategoryWithIconContentProgression>> dataList) {
        int listSize = itemList.size();
        // Float division, so 17 items give 2.125 and not 2.
        float division = (float)listSize/ CHARTS_IDEAL_MAX_SIZE;

        if(division <= 1 || listSize == 9){
            dataList.add(itemList);
        }else if(division <= 2 || listSize == 17){

            dataList.add(itemList.subList(0, modulo));
            dataList.add(itemList.subList(modulo, listSize));

        }else if(division > 2){

            dataList.add(itemList.subList(0, CHARTS_IDEAL_MAX_SIZE));
            dataList.add(itemList.subList(CHARTS_IDEAL_MAX_SIZE, CHARTS_IDEAL_MAX_SIZE + modulo));
            dataList.add(itemList.subList(CHARTS_IDEAL_MAX_SIZE + modulo, listSize));

        }
        return dataList;
    }
}
