/*
 * Contract between the subject-choice dialog and its presenter: the presenter receives the checked
 * group id with three subject arrays and hands one subject string back through displaySubject.
 */
package com.jaldevan.balthazar.android.ui.oral.video.subject

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface OralSubjectChoiceMvp {

    interface IView : Mvp.IView {
        fun displaySubject(text: String)
    }

    interface IPresenter : Mvp.IPresenter<IView> {

        fun onSubjectGroupSelected(currentCheckedId: Int,
                                   subjects0List: Array<String>,
                                   subject1List: Array<String>,
                                   subject2List: Array<String>)

    }

}
