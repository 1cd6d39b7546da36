package com.jaldevan.balthazar.android.ui.main.synchronizationError.noContent;

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

/**
 * Contract of the screen shown when the user has no content: contact support or refresh profiling.
 */
interface BookNoContentErrorMvp {

    /**
     * The two actions the presenter can ask of the screen, one per button.
     */
    interface IView extends Mvp.IView {
        void openEmailForSupport();
        void launchProfileRefreshAllScreen();
    }

    interface IPresenter extends Mvp.IPresenter<IView> {
        void onSupportEmailButtonClicked();
        void onProfilingButtonClicked();
    }
}
