/*
 * Loads quiz results for one content type of the library book currently displayed and drives the
 * results view from them. Work happens on an IO thread and results come back on the main thread.
 * loadData must run first: it records the content type, and its single-emission stream feeds
 * onResultsLoaded. That method builds the list (one entry per category plus a trailing summary
 * entry), fills the discipline completion bars, and then shows either a no-content view or the
 * list, chart and top/flop cards. getResults and the click handlers read state left by the last
 * load, and releaseSubscription cancels the stored disposable.
 */
package com.jaldevan.balthazar.android.ui.main.results.testing;

import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression;
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;
import com.jaldevan.balthazar.android.ui.main.training.TrainingType;
import com.jaldevan.balthazar.android.utils.CalculationUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class TestingResultsPresenter extends BasePresenter<TestingResultsMvp.IView> implements TestingResultsMvp.IPresenter {

    private final IContentProgressionManager contentProgressionManager;
    private final LibraryBookManager libraryBookManager;
    private final IAnalyticsManager analyticsManager;

    /**
     * Rebuilt from scratch by each onResultsLoaded and null until the first load finishes, which
     * is also what getResults returns before then. When non-empty, its last element is the summary
     * entry, and updateChartView relies on that.
     */
    private List<CategoryWithIconContentProgression> quizResultsItemList;
    /**
     * Disposable of the latest load, replaced at each loadData subscription.
     */
    private Disposable subscription;
    /**
     * Set by loadData; it picks which empty view is shown and whether a top/flop click opens an
     * exam or a testing quiz.
     */
    private ContentType contentType;
    /**
     * When true, the list and its totals come from getRandomFakeResults, but the discipline bars
     * and top/flop cards are still built from the real map.
     */
    private boolean isScreenshotMode;


    TestingResultsPresenter(IContentProgressionManager contentProgressionManager,
                            LibraryBookManager libraryBookManager,
                            IAnalyticsManager analyticsManager,
                            boolean isScreenshotMode) {
        this.contentProgressionManager = contentProgressionManager;
        this.libraryBookManager = libraryBookManager;
        this.analyticsManager = analyticsManager;

        // The RESULTS page is reported once per presenter, not once per loadData call.
        this.analyticsManager.sendPage(AnalyticsPage.RESULTS);
        this.isScreenshotMode = isScreenshotMode;
    }

    @Override
    public void loadData(ContentType contentType, boolean forceDataRefresh) {
        this.contentType = contentType;

        //view
        view.displayProgressBar();
        view.hideContentList();

        // The library book and the query are read inside the emitter, so they run on Schedulers.io
        // at subscription time. Exactly one map is emitted before completion, and it is delivered
        // on the Android main thread because onResultsLoaded touches the view.
        Observable.create((ObservableOnSubscribe<Map<String, CategoryWithIconContentProgression>>) emitter -> {
            emitter.onNext(contentProgressionManager.getTrainingQuizResultsByDiscipline(libraryBookManager.getCurrentLibraryBookDisplayed(), contentType));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, CategoryWithIconContentProgression>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so releaseSubscription can dispose this load from outside the
                        // stream as well.
                        subscription = d;
                    }

                    @Override
                    public void onNext(Map<String, CategoryWithIconContentProgression> contentProgressionList) {
                        onResultsLoaded(contentProgressionList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both terminal events release the handle.
                        releaseSubscription();
                    }

                    @Override
                    public void onComplete() {
                        releaseSubscription();
                    }
                });


    }

    private void onResultsLoaded(Map<String, CategoryWithIconContentProgression> contentProgressionList) {

        view.hideProgressBar();

        quizResultsItemList = new ArrayList<>();
        // Named as a map but holds the map's values; this is the real data, used whenever
        // screenshot mode is off.
        Collection<CategoryWithIconContentProgression> categoryProgressionMap = contentProgressionList.values();

        //progression categories
        int numberOfContentCorrectTotal = 0;
        int numberOfCategoryCompletedTotal = 0;
        int numberOfCategoryIncompletedTotal = 0;

        Collection<CategoryWithIconContentProgression> dataSet = isScreenshotMode ? getRandomFakeResults(contentProgressionList) : categoryProgressionMap;
        for (CategoryWithIconContentProgression contentProgressionItem : dataSet) {
            quizResultsItemList.add(contentProgressionItem);
            // Despite its name, this sums each category's total content count whether or not
            // anything was answered; it becomes the summary's total.
            numberOfCategoryCompletedTotal += contentProgressionItem.getNumberOfContentTotal();
            // Correct and incorrect counts are added only for categories with something completed.
            // Example: A has 10 items with 3 correct and 1 incorrect, and B has 5 untouched items,
            // giving a summary of 3 correct, 1 incorrect and 15 total.
            if (contentProgressionItem.numberOfContentCompleted() > 0) {
                numberOfContentCorrectTotal += contentProgressionItem.getNumberOfContentCorrect();
                numberOfCategoryIncompletedTotal += contentProgressionItem.getNumberOfContentIncorrect();
            }
        }
        // The summary entry has a null category and is skipped when there are no categories.
        // onCardTopFlopClicked ignores it, and updateChartView strips it as the last element.
        if (!quizResultsItemList.isEmpty()) {
            CategoryWithIconContentProgression totalResultProgression =
                    new CategoryWithIconContentProgression(null, numberOfContentCorrectTotal, numberOfCategoryIncompletedTotal, numberOfCategoryCompletedTotal, null);

            quizResultsItemList.add(totalResultProgression);
        }

        //discipline
        onDisciplineCompletionProgressionLoaded(contentProgressionList);

        // With no correct or incorrect answer anywhere, an empty view is shown instead: the exam
        // variant for EXAM and the testing variant for every other type. The chart and top/flop
        // cards are then not updated.
        if (numberOfContentCorrectTotal == 0 && numberOfCategoryIncompletedTotal == 0) {
            if (ContentType.EXAM == contentType) {
                view.displayExamNoContentErrorView();
            } else {
                view.displayTestingNoContentErrorView();
            }
        } else {
            updateContentView();
            getTopAndFlopQuiz(contentProgressionList);
        }
    }

    @Override
    public List<CategoryWithIconContentProgression> getResults() {
        return quizResultsItemList;
    }

    /**
     * Does nothing when the view is detached or there is no category at all.
     */
    private void updateContentView() {
        if (view != null) {
            if (!quizResultsItemList.isEmpty()) {
                view.displayContentList();
                updateChartView();
            }
        }
    }

    /**
     * setChartItemsList is always called, so a previous chart is replaced even when the new list
     * is empty.
     */
    private void updateChartView() {
        List<CategoryWithIconContentProgression> chartItemsList = new ArrayList<>();

        //little buffer to be sure that there are enough data for the graph
        if (quizResultsItemList.size() > 1) {

            //add all data except the last one
            chartItemsList.addAll(quizResultsItemList);
            // Drops the trailing summary entry added by onResultsLoaded.
            chartItemsList.remove(chartItemsList.size() - 1);

            //remove all incomplete category
            Iterator<CategoryWithIconContentProgression> iterator = chartItemsList.iterator();
            while (iterator.hasNext()) {
                CategoryWithIconContentProgression categoryProgression = iterator.next();
                if (categoryProgression.numberOfContentCompleted() < 1) {
                    iterator.remove();
                }
            }

            //remove all categories if there is not enough data
            if (chartItemsList.size() < 3) {
                chartItemsList.clear();
            }
        }

        view.setChartItemsList(chartItemsList);
    }

    @Override
    public void onErrorButtonClicked() {
        // The error view's button sends the user to the training tab.
        view.selectMainBottomTab(ContentType.TRAINING);
    }

    @Override
    public void onCardTopFlopClicked(CategoryWithIconContentProgression categoryProgression) {
        // Entries with a null category, such as the summary row, do nothing. Otherwise the wrapped
        // category opens as an exam quiz when this presenter loaded EXAM, and as a testing quiz
        // for any other type.
        if (categoryProgression.getCategory() != null) {
            view.openQuizPage(categoryProgression.getCategory().getCategory(), ContentType.EXAM == contentType ? TrainingType.EXAM : TrainingType.TESTING);
        }
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    @Override
    public void releaseSubscription() {
        // Calling this after the stream has finished, or more than once, does nothing.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    /**
     * Picks the best and worst finished entries from the real map. A parent whose children list is
     * non-null is judged only through its finished children, and never by itself even if that list
     * is empty. A parent without a children list is judged directly and serves as its own detail
     * entry.
     */
    private void getTopAndFlopQuiz(Map<String, CategoryWithIconContentProgression> contentProgressionList) {
        if (contentProgressionList != null) {
            CategoryWithIconContentProgression topCategoryProgression = null;
            CategoryWithIconContentProgression topCategoryDetailProgression = null;

            CategoryWithIconContentProgression flopCategoryProgression = null;
            CategoryWithIconContentProgression flopCategoryDetailProgression = null;

            // topScore starts below any non-negative score and flopScore at 100. Top uses a strict
            // > so the first of equal best scores wins, while flop uses <= so the last of equal
            // worst scores wins. Example: finished scores 80, 40, 80, 40 give the first 80 as top
            // and the second 40 as flop.
            int topScore = -1;
            int flopScore = 100;
            // Counts every finished entry considered, whether child or childless parent.
            int count = 0;

            for (CategoryWithIconContentProgression categoryParentProgressionWithName : contentProgressionList.values()) {
                if (categoryParentProgressionWithName != null && categoryParentProgressionWithName.getChildrenCategoryProgressions() != null) {
                    for (CategoryWithIconContentProgression categoryProgressionWithName : categoryParentProgressionWithName.getChildrenCategoryProgressions()) {
                        if (categoryProgressionWithName.isFinished()) {
                            count++;
                            if (categoryProgressionWithName.getScore() > topScore) {
                                topScore = categoryProgressionWithName.getScore();

                                topCategoryDetailProgression = categoryProgressionWithName;
                                topCategoryProgression = categoryParentProgressionWithName;
                            }

                            if (categoryProgressionWithName.getScore() <= flopScore) {
                                flopScore = categoryProgressionWithName.getScore();
                                flopCategoryDetailProgression = categoryProgressionWithName;
                                flopCategoryProgression = categoryParentProgressionWithName;
                            }
                        }
                    }
                } else if (categoryParentProgressionWithName != null && categoryParentProgressionWithName.isFinished()) {
                    count++;
                    if (categoryParentProgressionWithName.getScore() > topScore) {
                        topScore = categoryParentProgressionWithName.getScore();
                        topCategoryProgression = categoryParentProgressionWithName;
                        topCategoryDetailProgression = topCategoryProgression;
                    }

                    if (categoryParentProgressionWithName.getScore() <= flopScore) {
                        flopScore = categoryParentProgressionWithName.getScore();
                        flopCategoryProgression = categoryParentProgressionWithName;
                        flopCategoryDetailProgression = flopCategoryProgression;
                    }
                }
            }

            // view
            if (count < 2) {
                // With fewer than two finished entries, top and flop would be the same entry or
                // none, so both cards are hidden.
                view.hideTopAndFlopCards();
            } else if (topCategoryProgression != null) {
                // Each card receives the parent plus the entry that scored; for a childless parent
                // both arguments are the same object.
                view.displayCardTop(topCategoryProgression, topCategoryDetailProgression);

                if (flopCategoryProgression != null) {
                    view.displayCardFlop(flopCategoryProgression, flopCategoryDetailProgression);
                }
            }
        }
    }

    /**
     * By discipline
     */
    private void onDisciplineCompletionProgressionLoaded(Map<String, CategoryWithIconContentProgression> contentProgressionList) {
        Map<String, CategoryWithIconContentProgression> parentProgressionMap = new LinkedHashMap<>();

        if (contentProgressionList != null) {
            Collection<CategoryWithIconContentProgression> categoryParentProgressionList = contentProgressionList.values();
            for (CategoryWithIconContentProgression categoryParentProgression : categoryParentProgressionList) {

                String parentCategoryId = categoryParentProgression.getCategory().getCategory().id();
                int numberCompleted = 0;
                int numberPresent = 0;

                // A repeated parent id starts from the counts already stored for it, so children
                // of entries sharing an id are summed. A childless entry with a repeated id
                // instead replaces the stored one.
                if (parentProgressionMap.containsKey(parentCategoryId)) {
                    CategoryWithIconContentProgression temp = parentProgressionMap.get(parentCategoryId);

                    numberCompleted = temp.numberOfContentCompleted();
                    numberPresent = temp.getNumberOfContentTotal();
                }
                if (!categoryParentProgression.getChildrenCategoryProgressions().isEmpty()) {
                    for (CategoryWithIconContentProgression categoryProgression : categoryParentProgression.getChildrenCategoryProgressions()) {
                        if (categoryProgression.numberOfContentCompleted() == categoryProgression.getNumberOfContentTotal() || categoryProgression.isProgressionFinished()) {
                            numberCompleted++;
                        }
                        numberPresent++;
                    }
                    // The incorrect count is fixed at 0 and no children are kept; the entry's own
                    // parent category is carried over.
                    CategoryWithIconContentProgression temp = new CategoryWithIconContentProgression(categoryParentProgression.getCategory(), numberCompleted, 0, numberPresent, null, categoryParentProgression.getParentCategory());
                    parentProgressionMap.put(parentCategoryId, temp);

                } else {
                    parentProgressionMap.put(parentCategoryId, categoryParentProgression);
                }
            }
        }

        List<CategoryWithIconContentProgression> progressionList = new ArrayList<>();
        for (CategoryWithIconContentProgression categoryProgression : parentProgressionMap.values()) {
            if (categoryProgression != null) {
                progressionList.add(categoryProgression);
            }
        }

        // Passing t1 before progression reverses CalculationUtils.compare's own order on
        // completion progression.
        Collections.sort(progressionList, (progression, t1) -> CalculationUtils.compare(t1.getCompletionProgression(), progression.getCompletionProgression()));

        //view
        if (view != null) {
            view.displayCompletionBars(progressionList);
        }
    }

    private List<CategoryWithIconContentProgression> getRandomFakeResults(Map<String, CategoryWithIconContentProgression> contentProgressionList) {
        // Screenshot mode shows at most eight categories, chosen at random by shuffling a copy of
        // the values and keeping the first nbCat.
        int nbCat = Math.min(contentProgressionList.values().size(), 8);

        List<CategoryWithIconContentProgression> fakeList = new ArrayList<>();
        fakeList.addAll(contentProgressionList.values());
        Collections.shuffle(fakeList);
        // subList is a view over the shuffled copy, and the set calls below write through it.
        fakeList = fakeList.subList(0, nbCat);
        for (int i = 0; i < nbCat; i++) {
            CategoryWithIconContentProgression fakeProgression = fakeList.get(i);
            // The integer product is formed first, then divided by 100f and truncated. Example: a
            // total of 20 with a draw of 37 gives 740 / 100 = 7.4, so 7 correct and 13 wrong.
            // Because the draw is at most 99, wrong is at least 1 whenever the total is positive.
            int correct = (int) (fakeProgression.getNumberOfContentTotal() * new Random().nextInt(100) / 100f);
            int wrong = fakeProgression.getNumberOfContentTotal() - correct;
            fakeList.set(i, new CategoryWithIconContentProgression(fakeProgression.getCategory(), correct, wrong, fakeProgression.getNumberOfContentTotal(), fakeProgression.getChildrenCategoryProgressions()));
        }
        return fakeList;
    }
}
