package com.jaldevan.balthazar.android.ui.core.mvp;

/**
 * Base Presenter shared for all the App: keeps the attached view, null once detached.
 */
public abstract class BasePresenter<T extends Mvp.IView> implements Mvp.IPresenter<T> {

    /**
     * Null while detached, so check it before every call.
     */
    protected T view;

    @Override
    public void attachView(T view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }
}
