/*
 * Carries the data for one contacted-sponsor row: the sponsor, an optional campus and the contact
 * types requested.
 */
package com.jaldevan.balthazar.android.ui.main.partners.list.contacted

import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorCampus
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias

/**
 * A null sponsor makes the row drop its click listener and skip rendering.
 */
data class SponsorContactedItem(val sponsorInfoWithMedias: SponsorInfoWithMedias?, val campus: SponsorCampus?, val leadsTypes: List<SponsorLeadEngagmentType>)
