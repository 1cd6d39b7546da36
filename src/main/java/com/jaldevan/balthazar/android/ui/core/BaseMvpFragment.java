/*
 * Base fragment for MVP screens that handles sponsor, sharing and locked-content view calls and
 * shows a loading dialog. Sponsor and URL requests open a screen or link from this fragment's own
 * context. Share and locked-content requests are passed to the host activity, which shows those
 * dialogs. toggleProgressDialog looks up the loading dialog under a fixed tag before showing or
 * dismissing it, so one fragment manager never holds two of them.
 */
package com.jaldevan.balthazar.android.ui.core;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias;
import com.jaldevan.balthazar.android.ui.ads.ISponsorFormRedirectView;
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.ui.core.dialogs.ProgressDialogFragment;
import com.jaldevan.balthazar.android.ui.core.mvp.ILockedContentView;
import com.jaldevan.balthazar.android.ui.core.mvp.ISharingView;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.ui.core.mvp.MvpFragment;
import com.jaldevan.balthazar.android.ui.main.partners.details.SponsorInfoDetailsSingleActivity;
import com.jaldevan.balthazar.android.utils.IntentUtils;

import timber.log.Timber;

public abstract class BaseMvpFragment<T extends Mvp.IPresenter> extends MvpFragment<T> implements ISponsorFormRedirectView, ISharingView, ILockedContentView {

    @Override
    public void hideAdClickedProgress() {

    }

    @Override
    public void launchUrlIntent(String url) {
        // requireContext throws if the fragment is not attached, so this works only while it is
        // attached.
        IntentUtils.launchUrl( requireContext(), url);
    }

    @Override
    public void launchSponsorScreen(String sponsorKey, SponsorLeadEngagmentType sponsorFormType) {
        SponsorInfoDetailsSingleActivity.Companion.start(getContext(), sponsorKey, sponsorFormType);
    }

    @Override
    public void launchSponsorScreen(String sponsorKey, SponsorInfoWithMedias sponsorInfoWithMedias, SponsorLeadEngagmentType sponsorFormType) {
        // Does nothing when detached, since getContext returns null then.
        if (getContext() != null) {
            SponsorInfoDetailsSingleActivity.start(getContext(), sponsorKey, sponsorInfoWithMedias, sponsorFormType);
        }
    }

    @Override
    public void displayShareDialog(SharingType sharingType, String title, Object... aliasKey) {
        FragmentActivity activity = getLifecycleActivity();
        // Only a BaseMvpActivity host can show the dialog; under any other host, or with no host,
        // the request is dropped without notice.
        if (activity instanceof BaseMvpActivity) {
            ((BaseMvpActivity) activity).displayShareDialog(sharingType, title, aliasKey);
        }
    }

    @Override
    public void displayLockedContentDialog(){
        FragmentActivity activity = getLifecycleActivity();
        if (activity instanceof BaseMvpActivity) {
            ((BaseMvpActivity)activity).displayLockedContentDialog();
        }
    }

    public void toggleProgressDialog(boolean visible) {

        // Without a fragment manager the fragment is not attached, so there is nowhere to show or
        // find the dialog, and both showing and hiding do nothing.
        if (getFragmentManager() == null) {
            return;
        }

        if (visible) {
            // create
            if (getFragmentManager().findFragmentByTag("ProgressDialogFragment") == null) {
                try {
                    // showNow commits at once, so a second call right after this one finds the tag
                    // and does not add a second dialog. showNow throws if state is already saved,
                    // and the catch turns that into a log line.
                    ProgressDialogFragment.newInstance(getString(R.string.common_loading_text)).showNow(getFragmentManager(), "ProgressDialogFragment");
                } catch (Exception pEx) {
                    Timber.e("Could not display progress dialog");
                }
            }
        }
        else {

            Fragment fragment = getFragmentManager().findFragmentByTag("ProgressDialogFragment");
            // The type check leaves alone any other kind of fragment registered under the same
            // tag.
            if (fragment instanceof ProgressDialogFragment) {
                ((ProgressDialogFragment)fragment).dismiss();
            }
        }
    }
}
