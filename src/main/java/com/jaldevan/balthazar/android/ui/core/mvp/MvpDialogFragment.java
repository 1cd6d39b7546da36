package com.jaldevan.balthazar.android.ui.core.mvp;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.jaldevan.balthazar.android.ui.core.SharingType;
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;

/**
 * Dialog fragment owning one presenter, attached from onCreate to onDestroy so it can already
 * answer while the dialog is being built.
 */
public abstract class MvpDialogFragment<T extends Mvp.IPresenter> extends DialogFragment implements Mvp.IView, ISharingView {

    protected T presenter;

    protected abstract T createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached before onCreateView and onViewCreated, so calls the presenter makes while the
        // views are built reach this fragment. They must cope with views that are still null.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroy() {
        // Detached only in onDestroy, not when the view goes, so the presenter can call the view
        // after its widgets are gone.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    /**
     * The host activity, or null while the fragment is not attached.
     */
    @Nullable
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    /**
     * Sharing is done by the host activity; any other host ignores the request.
     */
    @Override
    public void displayShareDialog(SharingType sharingType, String sharingDeeplinkParam, Object... infos) {
        FragmentActivity activity = getLifecycleActivity();
        // Only a BaseMvpActivity host can share.
        if (activity instanceof BaseMvpActivity) {
            ((BaseMvpActivity) activity).displayShareDialog(sharingType, sharingDeeplinkParam, infos);
        }
    }
}
