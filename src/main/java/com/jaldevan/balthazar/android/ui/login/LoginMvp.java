package com.jaldevan.balthazar.android.ui.login;

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

/**
 * Contract of the login screen; its fragments do the work, the screen only hosts them.
 */
interface LoginMvp {

    /**
     * Empty: the screen needs nothing beyond the base view contract.
     */
    interface IView extends Mvp.IView {
    }

    interface IPresenter extends Mvp.IPresenter<IView> {
    }
}
