/*
 * Forwards the two button clicks of the no-content error screen to its view, one to the support
 * email and one to the profile refresh screen; it keeps no state.
 */
package com.jaldevan.balthazar.android.ui.main.synchronizationError.noContent;

import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

class BookNoContentErrorPresenter extends BasePresenter<BookNoContentErrorMvp.IView> implements BookNoContentErrorMvp.IPresenter {

    @Override
    public void onSupportEmailButtonClicked() {
        // view is null while no view is attached, so a click then does nothing.
        if (view != null) {
            view.openEmailForSupport();
        }
    }

    @Override
    public void onProfilingButtonClicked() {
        if (view != null) {
            view.launchProfileRefreshAllScreen();
        }
    }
}
