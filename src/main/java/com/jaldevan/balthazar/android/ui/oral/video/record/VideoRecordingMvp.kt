package com.jaldevan.balthazar.android.ui.oral.video.record

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

/**
 * Contract of the oral video recording screen.
 */
interface VideoRecordingMvp {

    interface IView : Mvp.IView

    interface IPresenter : Mvp.IPresenter<IView> {
        /**
         * Called by the view once the recorded video is saved.
         */
        fun onVideoSaved()
    }
}
