/*
 * Replaces the main content with an error view when a full synchronization failed. Its views are
 * bound with ButterKnife in onCreateView and released in onDestroyView. The error view's retry
 * button and the logout text each forward to the hosting activity through activityListener, and
 * each does nothing when no listener is attached. The fragment has no presenter.
 */
package com.jaldevan.balthazar.android.ui.main.synchronizationError;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment;

/**
 * Shown in place of the main content when a full synchronization failed: retry it, or log out.
 */
public class SynchronizationErrorMainFragment extends AbstractMainFragment<Mvp.IPresenter> implements ErrorView.ErrorButtonListener {

    @BindView(R.id.main_synchronization_errorview)
    ErrorView errorView;

    private Unbinder unbinder;

    public static SynchronizationErrorMainFragment newInstance() {
        return new SynchronizationErrorMainFragment();
    }

    @Override
    protected Mvp.IPresenter createPresenter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_synchronization_error_main, container, false);
        // The unbinder is kept so onDestroyView can release errorView and the click binding.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Empty title and no up arrow, so this screen offers no way back to other content.
        this.setupToolbar("", false);
        errorView.setErrorIcon(R.drawable.sad);
        errorView.setErrorText(getString(R.string.synchronizationScreen_error_text));
        // The retry button comes back to this fragment through onErrorButtonClicked.
        errorView.setErrorButtonListener(getString(R.string.common_alert_retryButton_text), this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbound after super.onDestroyView and then cleared, so the fragment keeps no view
        // references between views.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    public void onErrorButtonClicked() {
        // The listener can be null when no activity is attached, so the click is dropped.
        if (activityListener != null) {
            activityListener.retrySynchronization();
        }
    }

    @OnClick(R.id.main_synchronization_logout_textview)
    public void onLogoutButtonClicked() {
        if (activityListener != null) {
            activityListener.onLogoutButtonClicked();
        }
    }
}
