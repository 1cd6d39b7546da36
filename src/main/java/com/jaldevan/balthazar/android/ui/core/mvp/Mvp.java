package com.jaldevan.balthazar.android.ui.core.mvp;

/**
 * Base contract of every screen: a passive view and the presenter it is attached to.
 */
public interface Mvp {

    /**
     * An empty marker; a screen's abilities come from the interfaces it adds.
     */
    interface IView {
    }

    /**
     * A presenter holds its view only between attachView and detachView.
     */
    interface IPresenter<V extends IView> {

        void attachView(V view);

        void detachView();
    }
}
