package com.jaldevan.balthazar.android.core.model.form.sponsors;

import com.jaldevan.balthazar.android.core.model.content.ContentChildType;

/**
 * The ways a student can get in touch with a sponsor; each is recorded in lead progressions as the
 * source content child type. Screens pass it by ordinal, so the order must not change.
 */
public enum SponsorLeadEngagmentType {
  /**
   * This is ordinal 0. New types go at the end, since screens pass the ordinal.
   */
  SPONSOR(ContentChildType.SPONSOR),
  SPONSOR_BROCHURE(ContentChildType.SPONSOR_BROCHURE),
  SPONSOR_APPOINTMENTS(ContentChildType.SPONSOR_APPOINTMENTS),
  SCHOOL_BASKET(ContentChildType.SCHOOL_BASKET),
  EVENT(ContentChildType.EVENT),
  MESSENGER(ContentChildType.MESSENGER),
  WHATSAPP(ContentChildType.WHATSAPP),
  AD(ContentChildType.AD);

  /**
   * Each constant maps to the content child type of the same name.
   */
  private final ContentChildType contentChildType;

  SponsorLeadEngagmentType(ContentChildType contentChildType) {
    this.contentChildType = contentChildType;
  }

  public ContentChildType contentChildType() {
    return contentChildType;
  }

  /**
   * Same value as the matching content child type, e.g. "brochure".
   */
  public String apiValue() {
    return contentChildType.apiValue();
  }
}
