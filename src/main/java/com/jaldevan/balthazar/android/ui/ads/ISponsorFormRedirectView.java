/*
 * View contract used after a sponsor ad click to hide the click progress and open a sponsor screen
 * or a URL.
 */
package com.jaldevan.balthazar.android.ui.ads;

import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias;

public interface ISponsorFormRedirectView {

    void hideAdClickedProgress();

    /**
     * Deprecated overload without sponsor info; the overload below also receives the
     * SponsorInfoWithMedias.
     */
    @Deprecated
    void launchSponsorScreen(String sponsorId, SponsorLeadEngagmentType leadEngagementType);

    void launchSponsorScreen(String sponsorId, SponsorInfoWithMedias sponsorInfo, SponsorLeadEngagmentType leadEngagementType);

    void launchUrlIntent(String url);
}
