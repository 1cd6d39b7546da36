/*
 * Drives the course-and-quiz results screen. loadData reads per-discipline quiz results off the
 * main thread and builds a list of category rows followed by one summary row. It then shows either
 * the content list or the empty view, and picks the best and worst finished chapters for the top
 * and flop cards. When the map is not empty, a second background load merges course chapter
 * progress with quiz chapter completion and gives the view a list sorted by completion. Each load
 * keeps its own Disposable field, so releaseSubscription can cancel both. In screenshot mode the
 * displayed numbers are replaced with randomized ones.
 */
package com.jaldevan.balthazar.android.ui.main.results.courseAndQuiz;

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression;
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;
import com.jaldevan.balthazar.android.utils.CalculationUtils;

import io.reactivex.Observable;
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

class CourseAndQuizResultsPresenter extends BasePresenter<CourseAndQuizResultsMvp.IView> implements CourseAndQuizResultsMvp.IPresenter {

    private final ILibraryBookContentDatasource contentDatasource;
    private final IContentProgressionManager contentProgressionManager;
    private final LibraryBookManager libraryBookManager;
    private final IAnalyticsManager analyticsManager;
    /**
     * When true, category rows come from getRandomFakeResults and the flop card shows a made-up
     * score of one correct answer instead of the stored counts.
     */
    private final boolean isScreenshotMode;

    /**
     * Handle for the quiz-results load started in loadData; globalSubscription below belongs to
     * the follow-up course merge load.
     */
    private Disposable subscription;
    private Disposable globalSubscription;

    /**
     * Rows for the content list: one entry per category, then one summary entry with a null
     * category. Whenever the list is not empty, its size is the category count plus one.
     */
    private List<CategoryWithIconContentProgression> quizResultsItemList;

    CourseAndQuizResultsPresenter(ILibraryBookContentDatasource contentDatasource,
                                  IContentProgressionManager contentProgressionManager,
                                  LibraryBookManager libraryBookManager,
                                  IAnalyticsManager analyticsManager,
                                  boolean isScreenshotMode) {
        this.contentDatasource = contentDatasource;
        this.contentProgressionManager = contentProgressionManager;
        this.libraryBookManager = libraryBookManager;
        this.analyticsManager = analyticsManager;
        // The results page is reported to analytics once, when the presenter is built, not on each
        // load.
        this.analyticsManager.sendPage(AnalyticsPage.RESULTS);
        this.isScreenshotMode = isScreenshotMode;
    }

    @Override
    public void loadData() {
        // The spinner is shown and the list hidden before the background read; onNext hides the
        // spinner again.
        view.displayProgressBar();
        view.hideContentList();

        // Wraps the synchronous progression lookup for the displayed library book, so it runs on
        // the io scheduler and its result arrives on the Android main thread.
        Observable<Map<String, CategoryWithIconContentProgression>> loadCoursesObservable = Observable.create(emitter -> {
            emitter.onNext(contentProgressionManager.getCourseAndQuizResultsByDiscipline(libraryBookManager.getCurrentLibraryBookDisplayed()));
            emitter.onComplete();
        });
        loadCoursesObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, CategoryWithIconContentProgression>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        subscription = d;
                    }

                    @Override
                    public void onNext(Map<String, CategoryWithIconContentProgression> contentProgressionMap) {
                        // The quiz list is rebuilt even from an empty map, so the empty-content
                        // view still gets shown. The merge load starts only when there are
                        // disciplines to merge.
                        onQuizResultsLoaded(contentProgressionMap);
                        if(!contentProgressionMap.isEmpty()) {
                            loadCourseResultsByDiscipline(contentProgressionMap);
                        }
                        if(view != null) {
                            view.hideProgressBar();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only dispose the subscription; nothing is passed on to the view.
                        releaseSubscriptions(subscription);
                    }

                    @Override
                    public void onComplete() {
                        releaseSubscriptions(subscription);
                    }
                });
    }

    /**
     * Every category is listed, but only categories with at least one completed content add to the
     * totals. Example: (total 10, 6 correct, 2 incorrect, 8 completed) and (total 5, 0 completed)
     * give a summary of 6 correct, 2 incorrect, 10 total.
     */
    private void onQuizResultsLoaded(Map<String, CategoryWithIconContentProgression> contentProgressionMap) {
        quizResultsItemList = new ArrayList<>();
        int totalNumberOfQuestions = 0;
        int totalNumberOfQuestionsCorrect = 0;
        int totalNumberOfQuestionsIncorrect = 0;

        Collection<CategoryWithIconContentProgression> collection;

        // Screenshot mode uses at most eight shuffled categories with random counts in place of
        // the real values.
        if (isScreenshotMode) {
            collection = getRandomFakeResults(contentProgressionMap);
        } else {
            collection = contentProgressionMap.values();
        }

        for (CategoryWithIconContentProgression categoryProgression : collection ) {

            quizResultsItemList.add(categoryProgression);
            if(categoryProgression.numberOfContentCompleted() > 0) {
                totalNumberOfQuestions += categoryProgression.getNumberOfContentTotal();
                totalNumberOfQuestionsCorrect += categoryProgression.getNumberOfContentCorrect();
                totalNumberOfQuestionsIncorrect += categoryProgression.getNumberOfContentIncorrect();
            }
        }
        // The summary row goes last, and updateChartView relies on that position when it removes
        // the final element.
        if(!quizResultsItemList.isEmpty()) {
            // Add summary item
            quizResultsItemList.add(new CategoryWithIconContentProgression(null, totalNumberOfQuestionsCorrect, totalNumberOfQuestionsIncorrect, totalNumberOfQuestions, null));
        }

        // If no question was answered right or wrong in any category, the empty view is shown even
        // though category rows exist, and the top and flop cards are not computed.
        if(totalNumberOfQuestionsCorrect == 0 && totalNumberOfQuestionsIncorrect == 0) {
            if(view != null) {
                view.displayNoContentErrorView();
            }

        } else {
            updateContentView();

            // Get top and flop quiz chapters
            getTopAndFlopQuizChapters(contentProgressionMap);
        }
    }

    /**
     * Reads course chapter progress for the same library book on the io scheduler, merges it with
     * the quiz map there, and delivers the merged map to onDisciplineCompletionProgressionLoaded
     * on the main thread.
     */
    private void loadCourseResultsByDiscipline(Map<String, CategoryWithIconContentProgression> categoryProgressionUnmodifiableMap) {
        Observable<Map<String, CategoryWithIconContentProgression>> loadCoursesObservable = Observable.create(emitter -> {
            emitter.onNext(mergeCourseAndQuizResults(contentProgressionManager.getGlobalCourseChaptersCheckedByDiscipline(libraryBookManager.getCurrentLibraryBookDisplayed()), categoryProgressionUnmodifiableMap));
            emitter.onComplete();
        });
        loadCoursesObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, CategoryWithIconContentProgression>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        globalSubscription = d;
                    }

                    @Override
                    public void onNext(Map<String, CategoryWithIconContentProgression> contentProgressionMap) {
                        onDisciplineCompletionProgressionLoaded(contentProgressionMap);
                    }

                    @Override
                    public void onError(Throwable e) {
                        releaseSubscriptions(globalSubscription);
                    }

                    @Override
                    public void onComplete() {
                        releaseSubscriptions(globalSubscription);
                    }
                });
    }

    private void onDisciplineCompletionProgressionLoaded(Map<String, CategoryWithIconContentProgression> contentProgressionMap) {
        List<CategoryWithIconContentProgression> listForDisplay = new ArrayList<>();
        for (CategoryWithIconContentProgression categoryWithIconContentProgression : contentProgressionMap.values()){
            if(categoryWithIconContentProgression != null){
                listForDisplay.add(categoryWithIconContentProgression);
            }
        }
        // The arguments are swapped in the call to CalculationUtils.compare, so the list is sorted
        // with the highest completion progression first.
        Collections.sort(listForDisplay, (o1, o2) -> CalculationUtils.compare(o2.getCompletionProgression(), o1.getCompletionProgression()));
        if(view != null){
            view.setCourseAndQuizProgressList(listForDisplay);
        }
    }

    /**
     * Starts from the course results keyed by category id, in their iteration order. For each quiz
     * discipline that has a children list, it adds one completed unit per child whose completed
     * count equals its total, and one total unit per child. The entry is replaced by a progression
     * with 0 incorrect and null children. Example: a course entry of 3 of 5 and quiz children 4/4
     * and 2/4 merge to 4 of 7.
     */
    private Map<String, CategoryWithIconContentProgression> mergeCourseAndQuizResults(
            Map<String, CategoryWithIconContentProgression> mapForCourseResults,
            Map<String, CategoryWithIconContentProgression> mapForQuizResults){

        Map<String, CategoryWithIconContentProgression> result = new LinkedHashMap<>();
        for (CategoryWithIconContentProgression categoryWithIconContentProgression : mapForCourseResults.values()) {
            result.put(categoryWithIconContentProgression.getCategory().getCategory().id(), categoryWithIconContentProgression);
        }

        // A null quiz map returns the course-only map unchanged.
        if(mapForQuizResults != null) {
            for (CategoryWithIconContentProgression categoryWithIconContentProgression : mapForQuizResults.values()) {
                final String categoryId = categoryWithIconContentProgression.getCategory().getCategory().id();

                int categoryOriginNumberContentCompleted = 0;
                int categoryOriginNumberContentTotal = 0;

                // A discipline missing from the course results starts from 0 of 0.
                if (result.containsKey(categoryId)) {
                    CategoryWithIconContentProgression currentProgression = result.get(categoryId);
                    categoryOriginNumberContentCompleted = currentProgression.numberOfContentCompleted();
                    categoryOriginNumberContentTotal = currentProgression.getNumberOfContentTotal();
                }

                // Disciplines with no child list are skipped, so they keep their course entry or
                // stay out of the result.
                if (categoryWithIconContentProgression.getChildrenCategoryProgressions() != null) {
                    for (CategoryWithIconContentProgression childrenCategoryProgression : categoryWithIconContentProgression.getChildrenCategoryProgressions()) {
                        if (childrenCategoryProgression.numberOfContentCompleted() == childrenCategoryProgression.getNumberOfContentTotal()) {
                            categoryOriginNumberContentCompleted++;
                        }
                        categoryOriginNumberContentTotal += 1;
                    }

                    result.put(categoryId, new CategoryWithIconContentProgression(categoryWithIconContentProgression.getCategory(),
                            categoryOriginNumberContentCompleted, 0,
                            categoryOriginNumberContentTotal, null, categoryWithIconContentProgression.getParentCategory()));
                }
            }
        }

        return result;
    }

    /**
     * Scans every finished child chapter of every non-null discipline. The top chapter is tracked
     * with a strict >, so the first chapter seen at the highest score wins. The flop chapter is
     * tracked with <=, so the last chapter seen at the lowest score wins. Example: scores 80, 40,
     * 80, 40 in that order pick the first 80 as top and the second 40 as flop.
     */
    private void getTopAndFlopQuizChapters(Map<String, CategoryWithIconContentProgression> contentsMap) {
        if (contentsMap == null){
            return;
        }
        CategoryWithIconContentProgression disciplineForTop = null;
        CategoryWithIconContentProgression chapterForTop = null;
        CategoryWithIconContentProgression disciplineForFlop = null;
        CategoryWithIconContentProgression chapterForFlop = null;

        // Starting top at -1 lets a score of 0 still become top; starting flop at 100 means only
        // scores of at most 100 can become flop.
        int top = -1;
        int flop = 100;
        int finishedQuiz = 0;
        for (CategoryWithIconContentProgression categoryWithIconContentProgression : contentsMap.values()) {
            if(categoryWithIconContentProgression != null) {
                for (CategoryWithIconContentProgression childCategoryWithIconContentProgression : categoryWithIconContentProgression.getChildrenCategoryProgressions()) {
                    if (childCategoryWithIconContentProgression.isFinished()) {
                        int score = childCategoryWithIconContentProgression.getScore();
                        finishedQuiz++;
                        if (score > top) {
                            disciplineForTop = categoryWithIconContentProgression;
                            chapterForTop = childCategoryWithIconContentProgression;
                            top = score;
                        }
                        if (score <= flop) {
                            disciplineForFlop = categoryWithIconContentProgression;
                            chapterForFlop = childCategoryWithIconContentProgression;
                            flop = score;
                        }
                    }
                }
            }
        }
        if (view != null) {
            // With fewer than two finished chapters both cards are hidden, since top and flop
            // would be the same chapter.
            if (finishedQuiz < 2) {
                view.hideTopAndFlopCards();
            } else {
                if (chapterForTop != null) {
                    view.displayCardTop(disciplineForTop, chapterForTop);
                    if (chapterForFlop != null) {
                        // The flop card gets a copy of the chapter with exactly one correct answer
                        // and all others incorrect.
                        if (isScreenshotMode) {
                            CategoryWithIconContentProgression fakeProgressionFLop = new CategoryWithIconContentProgression(chapterForFlop.getCategory(),
                                    1,
                                    chapterForFlop.getNumberOfContentTotal() - 1, chapterForFlop.getNumberOfContentTotal(),
                                    chapterForFlop.getChildrenCategoryProgressions());
                            view.displayCardFlop(disciplineForFlop, fakeProgressionFLop);
                        } else {
                            view.displayCardFlop(disciplineForFlop, chapterForFlop);
                        }

                    }
                }
            }
        }
    }

    @Override
    public void releaseSubscription() {
        releaseSubscriptions(subscription);
        releaseSubscriptions(globalSubscription);
    }

    /**
     * Null or already-disposed handles are skipped, so releaseSubscription has no effect before a
     * load has started or when called twice.
     */
    private void releaseSubscriptions(Disposable subscription) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override
    public void onErrorButtonClicked() {
        view.selectMainBottomTab(ContentType.COURSE_AND_QUIZ);
    }

    @Override
    public void onCardTopFlopClicked(CategoryWithIconContentProgression data) {
        // Cards without a category, or without its inner category, are ignored, because the quiz
        // id is read from it.
        if (data.getCategory() == null || data.getCategory().getCategory() == null) {
            return;
        }
        // Annals chapters that have a parent open the annals quiz page with the quiz fetched by
        // category id; every other card opens the regular quiz page for its category.
        if (ContentType.ANNALS.equals(data.getContentType()) && data.getParentCategory() != null) {
            view.openAnnalsQuizPage(data.getParentCategory(), contentDatasource.getQuiz(data.getCategory().getCategory().id()));
        } else {
            view.openQuizPage(data.getCategory().getCategory());
        }
    }

    /**
     * Called only after the totals are non-zero, which needs at least one row, so from
     * onQuizResultsLoaded the list is never empty here.
     */
    private void updateContentView() {
        if(view != null) {
            view.hideProgressBar();
            if(!quizResultsItemList.isEmpty()) {
                view.displayContentList();
                updateChartView();
            } else {
                view.displayNoContentErrorView();
            }
        }
    }

    /**
     * The chart needs more than three rows, that is at least three categories plus the summary. It
     * drops the summary, removes categories with nothing completed, and sends nothing if fewer
     * than three remain. Example: 5 rows give 4 categories; if 2 of them have nothing completed,
     * only 2 remain and no chart list is set.
     */
    private void updateChartView() {
        List<CategoryWithIconContentProgression> chartItemsList = new ArrayList<>();
        if(quizResultsItemList.size() > 3) {
            chartItemsList.addAll(quizResultsItemList);
            chartItemsList.remove(chartItemsList.size() - 1);
            Iterator iterator = chartItemsList.iterator();
            while (iterator.hasNext()){
                if(((CategoryWithIconContentProgression)iterator.next()).numberOfContentCompleted() < 1) {
                    iterator.remove();
                }
            }
            if(chartItemsList.size() < 3) {
                chartItemsList.clear();
            }
        }
        if(!chartItemsList.isEmpty()) {
            ((CourseAndQuizResultsMvp.IView) view).setChartItemsList(chartItemsList);
        }
    }

    /**
     * Picks up to eight categories in random order and replaces each with a finished copy. The
     * copy's completed count is a random 0 to 99 percent of its total, truncated, and the
     * remainder counts as incorrect. Example: a total of 20 and a draw of 37 give 7 completed and
     * 13 incorrect.
     */
    private List<CategoryWithIconContentProgression> getRandomFakeResults(Map<String, CategoryWithIconContentProgression> contentProgressionMap) {
        int maxResult = Math.min(contentProgressionMap.values().size(), 8);

        List<CategoryWithIconContentProgression> results = new ArrayList<>(contentProgressionMap.values());
        Collections.shuffle(results);
        results = results.subList(0, maxResult);
        for(int i = 0; i < maxResult; i++ ){
            CategoryWithIconContentProgression realProgression = results.get(i);

            //numberOfContentCompleted
            int completed = (int) ( realProgression.getNumberOfContentTotal() * ((float)(new Random().nextInt(100)))/100);

            CategoryWithIconContentProgression fakeProgression = new CategoryWithIconContentProgression(realProgression.getCategory(),
                    completed,
                    realProgression.getNumberOfContentTotal() - completed, realProgression.getNumberOfContentTotal(),
                    realProgression.getChildrenCategoryProgressions());



            //numberOfContentCompleted for children
            if ((realProgression.getChildrenCategoryProgressions().isEmpty() == false) && (i %2) == 0) {
                // For even positions with children, each child in the real progression's child
                // list is overwritten in place with a copy whose completed share comes from
                // CalculationUtils.randomBetween(10, 95); index tracks the slot being replaced.
                int index = 0;
                for ( CategoryWithIconContentProgression currentProgression : realProgression.getChildrenCategoryProgressions()) {
                    int completedFake = (int) ( currentProgression.getNumberOfContentTotal() * ((float) CalculationUtils.randomBetween(10, 95))/100);

                    CategoryWithIconContentProgression fakeChildRenProgression = new CategoryWithIconContentProgression(currentProgression.getCategory(),
                            completedFake,
                            currentProgression.getNumberOfContentTotal() - completedFake, currentProgression.getNumberOfContentTotal(),
                            currentProgression.getChildrenCategoryProgressions());
                    realProgression.getChildrenCategoryProgressions().set(index, fakeChildRenProgression);
                    index++;
                }
            }

            fakeProgression.setProgressionFinished(true);

            // results is a subList view of the shuffled copy, so set writes into that copy and not
            // into the incoming map.
            results.set(i, fakeProgression);
        }
        return results;
    }
}
