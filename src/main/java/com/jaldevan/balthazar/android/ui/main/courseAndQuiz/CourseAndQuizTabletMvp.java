package com.jaldevan.balthazar.android.ui.main.courseAndQuiz;

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

/**
 * Contract of the tablet course-and-quiz tab; its child fragments hold all the logic.
 */
interface CourseAndQuizTabletMvp {

    /**
     * No methods of its own: the child fragments drive everything.
     */
    interface IView extends Mvp.IView {
    }

    interface IPresenter extends Mvp.IPresenter<IView> {
    }
}
