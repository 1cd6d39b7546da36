/*
 * Shows the no-content error screen: an error view with an icon, text and a contact button, plus a
 * profiling button made visible only when the fragment was created with the flag set. Button
 * clicks go to the presenter, which calls back openEmailForSupport or
 * launchProfileRefreshAllScreen to start the matching activity. ButterKnife binds the views in
 * onCreateView and unbinds them in onDestroyView.
 */
package com.jaldevan.balthazar.android.ui.main.synchronizationError.noContent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;
import com.jaldevan.balthazar.android.ui.login.LoginActivity;
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment;
import com.jaldevan.balthazar.android.utils.IntentUtils;
import com.jaldevan.fonctionpublique.R;

import timber.log.Timber;

public class BookNoContentErrorFragment extends AbstractMainFragment<BookNoContentErrorMvp.IPresenter> implements BookNoContentErrorMvp.IView, ErrorView.ErrorButtonListener {

    private static final String EXTRA_WITH_REFRESH_PROFILING = "EXTRA_WITH_REFRESH_PROFILING";

    /**
     * The flag is kept in the fragment arguments, where onViewCreated reads it and where it
     * survives the fragment being recreated.
     */
    public static BookNoContentErrorFragment newInstance(boolean isRefreshProfilingDisplayed) {
        Bundle args = new Bundle();
        BookNoContentErrorFragment fragment = new BookNoContentErrorFragment();
        args.putBoolean(EXTRA_WITH_REFRESH_PROFILING, isRefreshProfilingDisplayed);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(com.jaldevan.balthazar.android.R.id.main_synchronization_errorview)
    ErrorView errorView;

    @BindView(R.id.btn_profiling)
    TextView btnProfiling;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.jaldevan.balthazar.android.R.layout.fragment_error_no_app_content, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupToolbar("", false);

        this.errorView.setErrorIcon(com.jaldevan.balthazar.android.R.drawable.sad);
        this.errorView.setErrorText(this.getString(com.jaldevan.balthazar.android.R.string.courseAndQuizDisciplineListScreen_no_content_error_details));
        this.errorView.setErrorButtonListener(this.getString(com.jaldevan.balthazar.android.R.string.courseAndQuizDisciplineListScreen_no_content_error_contactButton_text), this);
        // When the arguments are absent or the flag is unset, the button keeps the visibility its
        // layout gives it; this code never hides it.
        if(getArguments() != null && getArguments().getBoolean(EXTRA_WITH_REFRESH_PROFILING, false)) {
            btnProfiling.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view references once the view is destroyed; the unbinder is nulled
        // because a second unbind would throw.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    protected BookNoContentErrorMvp.IPresenter createPresenter() {
        return new BookNoContentErrorPresenter();
    }

    @Override
    public void onErrorButtonClicked() {
        presenter.onSupportEmailButtonClicked();
    }

    @Override
    public void openEmailForSupport() {
        // Any failure to start the email intent, such as no app to handle it, is logged and
        // otherwise ignored.
        try {
            this.startActivity(IntentUtils.createEmailEmptyContentSupportIntent(getContext(), DatasourceFactory.getUserSessionManager(getContext())));
        } catch (Exception e) {
            Timber.e("Could not open email app");
        }
    }

    @Override
    public void launchProfileRefreshAllScreen() {
        this.startActivity(LoginActivity.getForceRefreshProfilingStartingIntent(getContext()));
    }

    /**
     * Reached through the view binding's debounced click listener on the profiling button.
     */
    @OnClick(R.id.btn_profiling)
    public void onProfilingButtonClicked() {
        presenter.onProfilingButtonClicked();
    }
}
