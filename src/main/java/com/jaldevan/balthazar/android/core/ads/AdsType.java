/*
 * Each constant ties one ad placement to four values: the string resource of its ad unit id, the
 * string resources of the custom template id for phones and for tablets, and a plain label for
 * analytics. The three ids are resource references, so callers must resolve them through a Context
 * before use. Only the label is a ready string.
 */
package com.jaldevan.balthazar.android.core.ads;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.jaldevan.balthazar.android.R;

/**
 * Enum to regroup Nomad ad types
 */
public enum AdsType {
    INTERSTITIAL(R.string.dfp_interstitial_ad_unit_id, R.string.dfp_interstitial_quiz_phone_template_id, R.string.dfp_interstitial_tablet_template_id, "interstitial"),
    /**
     * Both template slots point at the same resource, so this banner uses one template on phones
     * and tablets alike; the promo types below do the same.
     */
    QUIZ_QUESTION_BANNER(R.string.dfp_native_list_course_quiz_ad_unit_id, R.string.dfp_list_phone_template_id, R.string.dfp_list_phone_template_id, "banner"),
    QUIZ(R.string.dfp_native_quiz_ad_unit_id, R.string.dfp_interstitial_quiz_phone_template_id, R.string.dfp_quiz_tablet_template_id, "quiz"),
    AUTO_PROMO(R.string.dfp_native_autopromo_ad_unit_id, R.string.dfp_autopromo_template_id, R.string.dfp_autopromo_template_id, "list"),
    AUTO_PROMO_NOMAD_PLUS(R.string.dfp_native_autopromo_nomadplus_ad_unit_id, R.string.dfp_autopromo_nomadplus_template_id, R.string.dfp_autopromo_nomadplus_template_id, "autopromo"),
    HOME_AUTO_PROMO(R.string.dfp_native_home_autopromo_ad_unit_id, R.string.dfp_home_autopromo_template_id, R.string.dfp_home_autopromo_template_id, "homeAutopromo"),
    AUTO_PROMO_SALON_VIRTUEL(R.string.dfp_native_salon_virtuel_ad_unit_id, R.string.dfp_home_salon_virtuel_template_id, R.string.dfp_home_salon_virtuel_template_id, "salonVirtuelAutopromo");

    private final int adUnitIdResId;
    private final int phoneTemplateIdResId;
    private final int tabletTemplateIdResId;
    /**
     * Label reported to analytics, unrelated to the constant name: AUTO_PROMO reports "list", for
     * example.
     */
    private final String analyticsValue;

    AdsType(@StringRes final int adUnitIdResId, @StringRes final int phoneTemplateIdResId, @StringRes final int tabletTemplateIdResId, @NonNull final String analyticsValue) {
        this.adUnitIdResId = adUnitIdResId;
        this.phoneTemplateIdResId = phoneTemplateIdResId;
        this.tabletTemplateIdResId = tabletTemplateIdResId;
        this.analyticsValue = analyticsValue;
    }

    public int adUnitIdResId() {
        return adUnitIdResId;
    }

    public int phoneTemplateIdResId() {
        return phoneTemplateIdResId;
    }

    public int tabletTemplateIdResId() {
        return tabletTemplateIdResId;
    }

    public String analyticsValue() {
        return analyticsValue;
    }
}
