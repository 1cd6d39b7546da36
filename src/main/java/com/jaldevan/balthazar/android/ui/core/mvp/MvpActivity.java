package com.jaldevan.balthazar.android.ui.core.mvp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity owning one presenter, created and attached in onCreate and detached in onDestroy; a null
 * presenter is allowed.
 */
public abstract class MvpActivity<T extends Mvp.IPresenter> extends AppCompatActivity implements Mvp.IView {

    protected T presenter;

    protected abstract T createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created and attached right after super.onCreate, so subclass code after its own super
        // call finds the presenter attached.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Detached before the activity is torn down, so the presenter stops reaching it first.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
