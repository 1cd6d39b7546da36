/*
 * Adds nothing to BasePresenter; the login contract declares no presenter calls.
 */
package com.jaldevan.balthazar.android.ui.login;

import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

class LoginPresenter extends BasePresenter<LoginMvp.IView> implements LoginMvp.IPresenter {
}
