/*
 * Presenter of the tablet course-and-quiz tab, adding nothing to BasePresenter.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz;

import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

class CourseAndQuizTabletPresenter extends BasePresenter<CourseAndQuizTabletMvp.IView> implements CourseAndQuizTabletMvp.IPresenter {
}
