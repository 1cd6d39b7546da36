/*
 * Contract between the instructions dialog and its presenter: the presenter loads data and pushes
 * a title and template data back to the view.
 */
package com.jaldevan.balthazar.android.ui.main.instructions

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData

interface InstructionsMvp {

    interface IView: Mvp.IView {
        fun setContent(title: String?, mustacheData: SimpleMustacheData)
    }

    interface IPresenter: Mvp.IPresenter<IView> {
        fun loadData()
    }

}
