package com.jaldevan.balthazar.android.ui.main.games;

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

/**
 * Contract of the games page: signed in to the games service or not.
 */
interface PlayGamesMvp {

    /**
     * The presenter calls showPlayerInfo only after showAsLogged.
     */
    interface IView extends Mvp.IView {
        void showAsLogged();
        void showAsNotLogged();
        void showPlayerInfo();
    }

    interface IPresenter extends Mvp.IPresenter<IView> {
        void load();
        void onUserLogged();
    }
}
