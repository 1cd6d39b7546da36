/*
 * Turns a list of quizzes into list rows carrying progress counts and pushes them to the view.
 * loadData stores the category for later taps, shows progress, builds the rows on the io scheduler
 * and delivers them on the Android main thread. The Disposable is kept so releaseSubscription can
 * cancel a load that is still running.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.annals.quizList;

import androidx.annotation.NonNull;

import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryContentProgression;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AnnalsQuizListPresenter extends BasePresenter<AnnalsQuizListMvp.IView> implements AnnalsQuizListMvp.IPresenter {

    //region ATTRIBUTES

    private final IContentProgressionManager contentProgressionManager;
    /**
     * Set by loadData; a tap before any loadData would pass null to the view.
     */
    private Category parentCategory;
    /**
     * Captured in onSubscribe; releaseSubscription disposes it and sets it to null.
     */
    private Disposable subscription;

    //endregion


    //region CONSTRUCTORS

    public AnnalsQuizListPresenter(IContentProgressionManager contentProgressionManager) {
        this.contentProgressionManager = contentProgressionManager;
    }

    //endregion


    //region Implementation of IPresenter

    @Override
    public void onQuizClicked(@NonNull Quiz quiz) {
        // Uses the category from the most recent loadData.
        view.launchQuizScreen(parentCategory, quiz);
    }

    @Override
    public void loadData(Category category, List<Quiz> quizList) {
        parentCategory = category;
        view.showProgress();
        Observable.<List<AnnalsQuizListItem>>create(emitter -> {
            if (quizList == null) {
                // A null list still emits once, so the view is cleared and progress hides through
                // onComplete.
                emitter.onNext(Collections.emptyList());
            } else {
                List<AnnalsQuizListItem> items = new ArrayList<>(quizList.size());
                for (Quiz quiz : quizList) {
                    // Runs on an io thread. Each quiz gets its own lookup, and the completed,
                    // correct and total counts are copied into the row, e.g. 4 answered out of 10
                    // gives completed 4 and total 10.
                    CategoryContentProgression categoryContentProgression = contentProgressionManager.getCategoryContentProgressionForQuiz(category, quiz);

                    AnnalsQuizListItem item = AnnalsQuizListItem.create(quiz);
                    item.setNumberOfContentCompleted(categoryContentProgression.numberOfContentCompleted());
                    item.setNumberOfContentCorrect(categoryContentProgression.getNumberOfContentCorrect());
                    item.setNumberOfContentTotal(categoryContentProgression.getNumberOfContentTotal());
                    items.add(item);
                }
                emitter.onNext(items);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<AnnalsQuizListItem>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        subscription = d;
                    }

                    @Override
                    public void onNext(List<AnnalsQuizListItem> list) {
                        // Delivered on the main thread because of observeOn, so view calls are
                        // made there.
                        view.displayQuizList(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        releaseSubscription();
                        view.hideProgress();
                        // On failure the view gets an empty list rather than part of the rows.
                        view.displayQuizList(Collections.emptyList());
                    }

                    @Override
                    public void onComplete() {
                        releaseSubscription();
                        view.hideProgress();
                    }
                });
    }

    @Override
    public void releaseSubscription() {
        // Checking for null and isDisposed makes repeated calls harmless, and the field is nulled
        // only after an actual dispose.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
    }

    //endregion

}
