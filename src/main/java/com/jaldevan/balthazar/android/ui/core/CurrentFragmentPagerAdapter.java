/*
 * Pager adapter that remembers which fragment the pager shows as its primary page and reports it
 * to one optional listener. The pager calls setPrimaryItem, which stores that object and then
 * notifies the listener. Until the pager has made a page primary, getCurrentPrimaryItem returns
 * null.
 */
package com.jaldevan.balthazar.android.ui.core;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class CurrentFragmentPagerAdapter extends FragmentStatePagerAdapter {


    // Interface to send result when current primary item page changed
    public interface OnPageChangeListener {
        void onPageChanged(int pPosition, @Nullable Fragment pCurrentPrimaryItem);
    }

    /**
     * Null before the first setPrimaryItem call, and set to null again whenever the pager passes
     * an object that is not a Fragment.
     */
    private Fragment currentPrimaryItem = null;
    private OnPageChangeListener onPageChangeListener;

    public CurrentFragmentPagerAdapter(FragmentManager pFm) {
        super(pFm);
    }
    public CurrentFragmentPagerAdapter(FragmentManager pFm, int pBehavior) {
        super(pFm, pBehavior);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup pContainer, int pPosition, @NonNull Object pObject) {
        super.setPrimaryItem(pContainer, pPosition, pObject);

        if (pObject instanceof Fragment) {
            currentPrimaryItem = (Fragment) pObject;
        }
        else {
            currentPrimaryItem = null;
        }

        // Send signal
        dispatchPageChangedEvent(pPosition, currentPrimaryItem);
    }


    public Fragment getCurrentPrimaryItem() {
        return currentPrimaryItem;
    }
    //region Listeners

    public void setOnPageChangeListener(OnPageChangeListener pOnPageChangeListener) {
        // Only one listener is held: setting another replaces it, and null stops notifications.
        onPageChangeListener = pOnPageChangeListener;
    }


    private void dispatchPageChangedEvent(int pPosition, Fragment pCurrentPrimaryItem) {

        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(pPosition, pCurrentPrimaryItem);
        }
    }

    //endregion
}
