/*
 * Loads a category's result progressions off the main thread and turns them into view calls.
 * loadData hides the list and shows progress, then runs a single-shot observable on the io
 * scheduler. That observable asks the progression manager for a per-discipline results map of the
 * main library book. On the main thread, onResultsLoaded either shows the items or the empty view,
 * and completion hides the progress bar. The subscription handle is kept so that the fragment can
 * dispose it.
 */
package com.jaldevan.balthazar.android.ui.main.results.mixed

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SimpleResultsPresenter(private val libraryBookManager: LibraryBookManager,
                             private val contentDatasource: ILibraryBookContentDatasource,
                             private val contentProgressionManager: IContentProgressionManager)
    : BasePresenter<SimpleResultsMvp.IView>(), SimpleResultsMvp.IPresenter {

    /**
     * Set in onSubscribe for each load; a new load replaces the handle without disposing the old
     * one.
     */
    private var subscription: Disposable? = null
    /**
     * Records the type of the last delivered results; within this class it is only written.
     */
    private var contentType: ContentType? = null

    override fun loadData(contentType: ContentType) {
        view?.apply {
            displayProgressBar()
            hideContentList()
        }

        // Emits exactly one map and then completes. COURSE_AND_QUIZ and RESULTS share the
        // course-and-quiz query, while every other type is passed to the training query.
        val observable = Observable.create<Map<String, CategoryWithIconContentProgression>> {
            when (contentType) {
                ContentType.COURSE_AND_QUIZ, ContentType.RESULTS -> {
                    it.onNext(contentProgressionManager.getCourseAndQuizResultsByDiscipline(libraryBookManager.getMainContentLibraryBookId()))
                }
                else -> {
                    it.onNext(contentProgressionManager.getTrainingQuizResultsByDiscipline(libraryBookManager.getMainContentLibraryBookId(), contentType))
                }
            }
            it.onComplete()
        }

        // The queries run on the io thread, and all view calls happen on the main thread.
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Map<String, CategoryWithIconContentProgression>> {

                    override fun onSubscribe(d: Disposable) {
                        subscription = d
                    }

                    override fun onNext(t: Map<String, CategoryWithIconContentProgression>) {
                        onResultsLoaded(t, contentType)
                    }

                    // An error only disposes the subscription; no view method is called.
                    override fun onError(e: Throwable) {
                        releaseSubscription()
                    }

                    // onComplete comes after the single onNext, so results or the empty view are
                    // already shown when the progress bar hides.
                    override fun onComplete() {
                        releaseSubscription()
                        view?.hideProgressBar()
                    }
                })
    }

    /**
     * Map keys are dropped and only the values are listed. The list is cleared unless at least one
     * item has completed content. For example, three categories that all have 0 completed give the
     * empty view, but if one has 2 completed, all three are shown, including the two at zero.
     */
    private fun onResultsLoaded(map: Map<String, CategoryWithIconContentProgression>, contentType: ContentType) {
        val itemList = ArrayList<CategoryWithIconContentProgression>(map.values)

        //If no results, we don't display the category progression
        if (itemList.count { progression -> (progression.numberOfContentCompleted() > 0) } < 1) {
            itemList.clear()
        }

        this.contentType = contentType

        if (itemList.isNotEmpty()) {
            view?.displayResults(itemList, contentType)
            view?.displayContentList()
        } else {
            view?.displayEmptyView(contentType)
        }
    }

    override fun onClickItem(item: CategoryWithIconContentProgression) {
        // Clicking a result item has no effect
    }

    override fun releaseSubscription() {
        // The isDisposed check makes repeated calls harmless, as happens when both onComplete and
        // onDestroyView release.
        if (subscription != null && !subscription!!.isDisposed) {
            subscription!!.dispose()
        }
    }
}
