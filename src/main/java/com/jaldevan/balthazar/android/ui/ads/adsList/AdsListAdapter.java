/*
 * Interleaves ad rows into a RecyclerView list whose other rows are created, bound and sized by a
 * delegate. Each block of adInterval items is followed by one ad slot, so adapter position p is an
 * ad when p % (adInterval + 1) == adInterval and enough ads are loaded, and getItemPosition maps
 * other positions back to itemList indices. updateAdsList requests missing ads from AdsManager or
 * trims extras; callbacks are tagged with a request generation, collected, and appended only once
 * every request of that generation has answered, which keeps the ad order stable. releaseAds
 * destroys the loaded ads and marks them released.
 */
package com.jaldevan.balthazar.android.ui.ads.adsList;

import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.jaldevan.balthazar.android.core.ads.AdLoaderCallback;
import com.jaldevan.balthazar.android.core.ads.AdsManager;
import com.jaldevan.balthazar.android.core.ads.AdsType;
import com.jaldevan.balthazar.android.core.ads.AdsUtils;
import com.jaldevan.balthazar.android.utils.TabletUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 *
 * /!\ Item view types other than ads are provided by the delegate.
 * /!\ VIEW_TYPE 666 is reserved with Adapter usage
 *
 * @param <T> type of the items displayed between ads
 */
public class AdsListAdapter<T> extends RecyclerView.Adapter {

    /**
     * Reserved view type for ad rows; getItemViewType throws if the delegate returns it for an
     * item.
     */
    private static final int ADS_VIEW_TYPE = 666;

    private final AdsManager adsManager;
    private final AdsListAdapterDelegate<T> delegate;
    private final IAdsListPresenter presenter;
    private final AdsType adsType;
    private final boolean isTabletDevice;
    /**
     * Number of items shown between two ads; zero turns ad positions off in isAdPosition and
     * requests no ads in updateAdsList.
     */
    private int adInterval = 4;
    private boolean adsReleased;
    private List<T> itemList = new ArrayList<>();
    /**
     * Ads already placed, in display order; each one adds a row to getItemCount.
     */
    private List<NativeCustomFormatAd> adsList = new ArrayList<>();
    /**
     * Adapter positions where ads were inserted since the last updateAdsList, which resets it.
     */
    private Set<Integer> adsPositions = new HashSet<>();

    // for async fetching (to avoid reordering)
    private int adsRequestsInProgress = 0;
    /**
     * Bumped by every updateAdsList; callbacks created under an older value are ignored, and their
     * ads destroyed.
     */
    private int adsRequestGeneration = 0;
    /**
     * Ads returned for the current generation, held until adsRequestsInProgress falls to zero.
     */
    private List<NativeCustomFormatAd> nativeCustomFormatAdListInProgress = new ArrayList<>();

    /**
     * Holds the adapter weakly so a pending request does not keep it alive, and records the
     * generation current when the request was made.
     */
    private static class NativeAdLoaderCallback implements AdLoaderCallback {

        private final WeakReference<AdsListAdapter> adapterWeak;
        private final int generation;

        private NativeAdLoaderCallback(AdsListAdapter adapter) {
            this.adapterWeak = new WeakReference<>(adapter);
            this.generation = adapter.adsRequestGeneration;
        }

        @Override
        public void onCustomFormatAdLoaded(NativeCustomFormatAd nativeCustomFormatAd) {
            AdsListAdapter adapter = adapterWeak.get();
            // An ad that arrives after the adapter is gone or after a newer updateAdsList is
            // destroyed instead of being placed.
            if(adapter != null && adapter.adsRequestGeneration == generation) {
                adapter.addAd(nativeCustomFormatAd);
            } else if (nativeCustomFormatAd != null) {
                nativeCustomFormatAd.destroy();
            }
        }

        @Override
        public void onAdFailedToLoad() {
           AdsListAdapter adapter = adapterWeak.get();
           // A stale failure is ignored so it cannot decrement the counter of a newer generation.
           if(adapter != null && adapter.adsRequestGeneration == generation) {
               adapter.onAdFailedToLoad();
           }
        }
    }

    public AdsListAdapter(AdsManager adsManager, AdsListAdapterDelegate<T> delegate, IAdsListPresenter presenter, AdsType adsType, boolean isTabletDevice) {
        this.adsManager = adsManager;
        this.delegate = delegate;
        this.presenter = presenter;
        this.adsType = adsType;
        this.isTabletDevice = isTabletDevice;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Ad rows use AdsListViewHolder; other types go to the delegate, and without a delegate
        // the holder stays null.
        if(viewType == ADS_VIEW_TYPE) {
            viewHolder = AdsListViewHolder.newInstance(parent.getContext(), parent, presenter, adsType, isTabletDevice);
        } else if(delegate != null) {
            viewHolder = delegate.onCreateViewHolder(parent, viewType);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isAdPosition(position)) {
            ((AdsListViewHolder) holder).update(getTemplateAd(position));
        } else if(delegate != null) {
            // Ad slots before this position are subtracted to find the itemList index.
            int delegatePosition = getItemPosition(position);
            delegate.onBindViewHolder(holder, delegatePosition, itemList.get(delegatePosition));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isAdPosition(position)) {
            return ADS_VIEW_TYPE;
        } else if(delegate != null) {
            int delegatePosition = getItemPosition(position);
            int viewType = delegate.getItemViewType(delegatePosition, itemList.get(delegatePosition));
            if(viewType == ADS_VIEW_TYPE) {
                throw new IllegalArgumentException(String.format("View type %d is reserved and can not be used with this adapter.", viewType));
            }
            return viewType;
        } else {
            // Without a delegate every non-ad row reports view type 0.
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size() + adsList.size();
    }

    /**
     * Update the item list
     */
    public void setItemList(List<T> itemList) {
        this.itemList = itemList;
        if (this.itemList == null) {
            this.itemList = new ArrayList<>();
        }
        // The data set is refreshed before and after updateAdsList, which may trim adsList and so
        // change the row count.
        notifyDataSetChanged();

        updateAdsList();

        notifyDataSetChanged();
    }

    /**
     * Define how many item we display between two ads
     */
    public void setAdInterval(int adInterval) {
        this.adInterval = adInterval;
        updateAdsList();
        notifyDataSetChanged();
    }

    /**
     * Remove Ad visual progress
     */
    public void removeAdProgress() {
        try {
            // Rebinding an ad row runs AdsListViewHolder.update, which hides its progress view;
            // any exception during the scan is swallowed.
            for (int i = 0; i < getItemCount(); i++) {
                if (getItemViewType(i) == ADS_VIEW_TYPE) {
                    notifyItemChanged(i);
                }
            }
        } catch (Exception ignored) {}}

    /**
     * Force to refresh ads. Be careful, notifyDataSetChanged() method will be called
     */
    public void forceRefreshAdsList() {
        try {
            // Destroys and clears the placed ads without requesting new ones; a later
            // updateAdsList does the requesting.
            releaseAds();
            adsList.clear();
            notifyDataSetChanged();
        } catch (Exception exp) {
            Timber.w("Could not force refresh ads List");
        }
    }

    /**
     * Create or delete new ad depending on the interval between ad and
     * number of item we have
     */
    public void updateAdsList() {

        // With ads disabled nothing changes, not even the generation, so requests still pending
        // keep counting.
        if (!adsManager.isAdsEnabled()) {
            return;
        }

        adsReleased = false;
        adsPositions = new HashSet<>();
        // Resetting the counters drops the count of any requests still running. Their late
        // callbacks belong to an older generation and are ignored.
        adsRequestGeneration++;
        nativeCustomFormatAdListInProgress = new ArrayList<>();
        adsRequestsInProgress = 0;

        int dataSetSize = itemList.size();

        int adsToDisplay;
        if (adInterval > 0) {
            // Integer division: 10 items with an interval of 4 want 2 ads, while 3 items want
            // none.
            adsToDisplay = dataSetSize / adInterval;
        } else {
            adsToDisplay = 0;
        }

        int actualAdsCount = adsList.size();

        // Only the shortfall is requested, one callback each; a surplus is removed from the end of
        // adsList.
        if (actualAdsCount < adsToDisplay) {
            for (int i = 0; i < (adsToDisplay - actualAdsCount); i++) {
                adsRequestsInProgress++;
                adsManager.loadAd(adsType, isTabletDevice, new NativeAdLoaderCallback(this));
            }
        } else if (actualAdsCount > adsToDisplay) {
            for (int i = 0; i < (actualAdsCount - adsToDisplay); i++) {
                adsList.remove(adsList.size() - 1);
            }
        }
    }

    /**
     * A failed request still counts as answered, so the batch completes even when some ads fail.
     */
    private void onAdFailedToLoad() {
        adsRequestsInProgress--;
        if (adsRequestsInProgress == 0) {
            onAllAdsLoaded();
        }
    }

    /**
     * Rebinds the non-ad rows whose item the delegate flags through shouldNotifyItemChanged; an
     * error on one row is logged and the loop continues.
     */
    public void notifyItemChangedExceptAds() {
        if(delegate != null && itemList != null) {
            int itemCount = getItemCount();
            for (int i = 0; i < itemCount; i++) {
                try {
                    if(!isAdPosition(i)){
                        int delegatePosition = getItemPosition(i);
                        // The bounds check is needed because getItemPosition can return
                        // itemList.size() for positions past the last item.
                        if (delegatePosition >= 0 && delegatePosition < itemList.size() && delegate.shouldNotifyItemChanged(itemList.get(delegatePosition))){
                            notifyItemChanged(i);
                            Log.i("TEST", "notityItemChanged =" + i);
                        }
                    }
                } catch (Exception exp) {
                    Timber.w("Could not search for item changed");
                }

            }
        }
    }


    /**
     * Counts one answered request and parks the ad until the whole generation has returned.
     */
    private void addAd(NativeCustomFormatAd adsNativeAd) {
        adsRequestsInProgress--;

        nativeCustomFormatAdListInProgress.add(adsNativeAd);

        if (adsRequestsInProgress == 0) {
            onAllAdsLoaded();
        }
    }

    // called when all ads requests have returned (to reorg ads)
    private void onAllAdsLoaded() {
        // Appends ads in arrival order to the next free slot; with adInterval 4 and two ads placed
        // the next slot is 2 * 5 + 4 = 14.
        for (NativeCustomFormatAd nativeCustomFormatAd : nativeCustomFormatAdListInProgress) {
            if (nativeCustomFormatAd != null) {
                int adPosition = (adsList.size() * (adInterval + 1)) + adInterval;
                CharSequence cloudinaryId = AdsUtils.getCloudinaryId(nativeCustomFormatAd);
                // The slot must fall within the current rows, so with 2 ads and 12 items slot 14
                // fits, and an ad whose cloudinary id matches a placed ad is skipped.
                if (adPosition <= adsList.size() + itemList.size()
                        && !isPresentInAdsList(cloudinaryId)) {
                    // add ad
                    adsList.add(nativeCustomFormatAd);
                    notifyItemInserted(adPosition);
                    adsPositions.add(adPosition);
                    // Tracking and the impression are recorded once for each ad actually placed.
                    presenter.trackDisplayAdEvent(adsType, nativeCustomFormatAd);
                    nativeCustomFormatAd.recordImpression();
                }
            }
        }
    }

    /**
     * Compares cloudinary ids ignoring case; a null id never matches, so an ad without one is
     * never treated as a duplicate.
     */
    private boolean isPresentInAdsList(CharSequence cloudinaryId) {
        String currentId;
        if (cloudinaryId != null && adsList != null) {
            for (NativeCustomFormatAd nativeCustomFormatAd : adsList) {
                if (nativeCustomFormatAd != null && AdsUtils.getCloudinaryId(nativeCustomFormatAd) != null) {
                    currentId = AdsUtils.getCloudinaryId(nativeCustomFormatAd).toString();
                    if (currentId.equalsIgnoreCase(cloudinaryId.toString())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isAdPosition(int adapterPosition) {
        boolean isAdPosition = false;
        // With adInterval 4 the slots are 4, 9, 14 and so on, and slot 9 counts as an ad only when
        // at least two ads are loaded, since 9 / 5 = 1 must be below adsList.size().
        if (adInterval == 0) {
            return false;
        } else if (adapterPosition > 0
                && adapterPosition % (adInterval + 1) == adInterval
                && adsList.size() > (adapterPosition / (adInterval + 1))) {
            isAdPosition = true;
        }
        return isAdPosition;
    }

    /**
     * Return the position in itemList for a given adapter position
     * @param adapterPosition
     * @return -1 if you specified an ad position
     */
    private int getItemPosition(int adapterPosition) {

        if (isAdPosition(adapterPosition)) {
            return -1;
        } else if(adInterval == 0) {
            return adapterPosition;
        } else if(adapterPosition < adInterval) {
            return adapterPosition;
        } else {
            // Subtracts the number of ad slots before this position, capped at the ad count; with
            // adInterval 4 and one ad, position 7 maps to 7 - 1 = 6 and position 10 to 10 - 1 = 9.
            int offset = adapterPosition / (adInterval + 1);
            offset = offset > adsList.size() ? adsList.size() : offset;
            int resolvedPosition = adapterPosition - offset;
            resolvedPosition = resolvedPosition >= itemList.size() ? itemList.size() : resolvedPosition;
            return resolvedPosition;
        }
    }

    private NativeCustomFormatAd getTemplateAd(int adapterPosition) {
        if (!isAdPosition(adapterPosition)) {
            return null;
        }
        // The ad index is the block number; isAdPosition already requires it to be below
        // adsList.size().
        int adNumber = adapterPosition / (adInterval + 1);
        adNumber = adNumber >= adsList.size() ? adsList.size() : adNumber;

        return adsList.get(adNumber);
    }

    /**
     * To be used with GridLayoutManager
     *
     * @return The number of spans this list have
     */
    public int getSpanCount() {
        // The delegate decides the grid width; without one TabletUtils supplies the default for
        // the device type.
        if(delegate != null) {
            return delegate.getSpanCount(isTabletDevice);
        } else {
            return TabletUtils.getDefaultListSpanCount(isTabletDevice);
        }
    }

    /**
     * To be used with GridLayoutManager SpanSizeLookup
     */
    public int getSpanSize(int position) {
        // Ad rows take one span; item rows are sized by the delegate, and an index at or past the
        // list end keeps one span.
        int spanSize = 1;
        if(delegate != null) {
            if(isAdPosition(position)) {
                spanSize = 1;
            } else {
                int delegatePosition = getItemPosition(position);
                if(delegatePosition < itemList.size()) {
                    spanSize = delegate.getSpanSize(isTabletDevice, delegatePosition, itemList.get(delegatePosition));
                }
            }
        }
        return spanSize;
    }

    /**
     * Destroys each placed ad and clears the pending list; adsList itself keeps its entries until
     * forceRefreshAdsList clears it or updateAdsList trims it.
     */
    public void releaseAds() {
        if(adsList != null) {
            for (NativeCustomFormatAd ad : adsList) {
                if (ad != null) {
                    ad.destroy(); // release ad resources
                }
            }
            adsReleased = true;

            if (nativeCustomFormatAdListInProgress != null) {
                nativeCustomFormatAdListInProgress.clear();
            }
        }
    }

    /**
     * True after releaseAds until the next updateAdsList runs with ads enabled.
     */
    public boolean isAdsReleased() {
        return adsReleased;
    }
}
