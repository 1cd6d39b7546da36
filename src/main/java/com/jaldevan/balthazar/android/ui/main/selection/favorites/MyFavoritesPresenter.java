/*
 * Reads the member's favorites off the main thread and groups those of chapter, quiz or course
 * type under the title of their category's parent discipline. The grouped map is handed to the
 * view on the main thread. loadData shows a progress bar, then either delivers a non-empty map and
 * shows the list, or shows the error view when the map is empty or loading fails. The subscription
 * stored in onSubscribe is disposed on completion, on error or by an explicit releaseSubscription
 * call. Clicks open the course screen when a course is available, otherwise the quiz screen when a
 * quiz is.
 */
package com.jaldevan.balthazar.android.ui.main.selection.favorites;

import androidx.core.util.Pair;

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.storage.IMemberSyncedDataSource;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter loading the member's favorites grouped by parent discipline
 * and opening the course or quiz screen when a favorite is clicked.
 */
public class MyFavoritesPresenter extends BasePresenter<MyFavoritesMvp.IView> implements MyFavoritesMvp.IPresenter {

    /**
     * Held from onSubscribe until completion, error or release, and null when nothing is in
     * flight.
     */
    private Disposable subscription;
    private final IMemberSyncedDataSource datasource;
    private final ILibraryBookContentDatasource contentDatasource;

    MyFavoritesPresenter(IMemberSyncedDataSource datasource, ILibraryBookContentDatasource contentDatasource) {
        super();
        this.contentDatasource = contentDatasource;
        this.datasource = datasource;
    }

    @Override
    public void loadData() {
        view.displayProgressBar();

        // The favorite list is read and grouped inside the emitter, so both run on the io
        // scheduler chosen below rather than on the caller's thread.
        Observable<Map<String, List<MyFavoriteItem>>> observable = Observable.create( source -> {
            source.onNext(this.toItemList(datasource.getFavoriteList()));
            source.onComplete();
        });

        observable.subscribeOn( Schedulers.io() ).observeOn( AndroidSchedulers.mainThread() ).subscribe( new Observer<Map<String, List<MyFavoriteItem>>>() {
            @Override
            public void onSubscribe( Disposable d ) {
                subscription = d;
            }

            @Override
            public void onNext( Map<String, List<MyFavoriteItem>> userCourseAndQuizs ) {
                onDataRetrievedInternal(userCourseAndQuizs);
            }

            // Any exception thrown while reading or grouping favorites arrives here.
            @Override
            public void onError(Throwable e) {
                releaseSubscription();
                view.displayErrorView();
            }

            @Override
            public void onComplete() {
                releaseSubscription();
            }
        } );
    }

    /**
     * Drops favorites of other content types, favorites with no category for their contextId, and
     * favorites with no parent discipline. LinkedHashMap keeps groups in the order their first
     * favorite appears, e.g. favorites under disciplines B, A, B give keys B then A.
     */
    private Map<String, List<MyFavoriteItem>> toItemList(List<Favorite> favoriteList) {
        Map<String, List<MyFavoriteItem>> items = new LinkedHashMap<>();
        List<MyFavoriteItem> itemList;
        Category category;
        Category parentCategory;

        for (Favorite item : favoriteList) {
            if ("chapter".equalsIgnoreCase(item.contentType()) || "quiz".equalsIgnoreCase(item.contentType()) || "course".equalsIgnoreCase(item.contentType())) {
                category = contentDatasource.getCategory(item.contextId());
                if(category != null) {
                    parentCategory = contentDatasource.getParentDiscipline(category);
                    if(parentCategory != null) {
                        if(!items.containsKey(parentCategory.getTitle())) {
                            items.put(parentCategory.getTitle(), new ArrayList<>());
                        }
                        itemList = items.get(parentCategory.getTitle());
                        // A favorite whose contextId already appears in that group, compared
                        // ignoring case, is skipped, so a duplicate within one discipline is added
                        // once.
                        if(itemList != null && ! this.checkContains(itemList, item)) {
                            itemList.add(MyFavoriteItem.create(category, parentCategory, item));
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * Entries that are null, or that have no favorite or no contextId, never count as a match.
     */
    private boolean checkContains(List<MyFavoriteItem> itemList, Favorite item) {
        for (MyFavoriteItem itemTmp : itemList) {
            if(itemTmp != null && itemTmp.favorite() != null && itemTmp.favorite().contextId() != null
                    && itemTmp.favorite().contextId().equalsIgnoreCase(item.contextId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRemoveItem(int id, Favorite item) {
        // Storage is updated first and then the view; the id is passed through unchanged so the
        // view can locate the row.
        datasource.removeFavorite(item);
        view.onRemoveDataItem(id, item.contentType());
    }

    private void onDataRetrievedInternal(Map<String, List<MyFavoriteItem>> userCourseAndQuizs) {
        // The view may be gone by the time the result reaches the main thread, in which case the
        // result is dropped.
        if (view != null) {
            if (userCourseAndQuizs != null && !userCourseAndQuizs.isEmpty()) {
                view.onDataRetrieved(userCourseAndQuizs);
                view.displayContentList();
            } else {
                view.displayErrorView();
            }
        }
    }

    @Override
    public void releaseSubscription() {
        // Repeated calls do nothing once the subscription is disposed or cleared.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
    }

    @Override
    public void onItemClicked(MyFavoriteItem item) {
        if(item != null) {
            item.favorite();
            Pair<Boolean, Boolean> availability = this.contentDatasource.areCourseAndQuizAvailable(item.category());
            // The first flag leads to the course screen and the second to the quiz screen. The
            // course wins when both are true, and nothing opens when neither is true or a flag is
            // null.
            if(availability.first != null && availability.first) {
                view.launchCourseScreen(item.category());
            } else if(availability.second != null && availability.second) {
                view.launchQuizScreen(item.category());
            }
        }
    }
}
