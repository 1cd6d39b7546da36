/*
 * Holds the fields behind AppConfigurations: the package-private constructor copies its 24
 * arguments into final fields, and each accessor returns its field. toString, equals and hashCode
 * cover every field in the same declaration order. Nothing is validated or copied, so null
 * references, mutable lists and maps, and any int or float value are kept exactly as passed.
 * equals and hashCode must stay in step: both treat null as its own value and compare floats by
 * bit pattern. A field added to one of them has to be added to the other and to toString.
 */
package com.jaldevan.balthazar.android.core.model.others;

import com.jaldevan.balthazar.android.core.model.CategoryLibraryType;

import java.util.List;
import java.util.Map;

/**
 * The class is final and package-private, so code outside this package sees it only as
 * AppConfigurations.
 */
final class AutoValue_AppConfigurations extends AppConfigurations {

  private final String appId;
  /**
   * The lists and the map are held by reference, so changes made through them after construction
   * show up in this instance's toString, equals and hashCode.
   */
  private final List<ExtraApp> extraApps;
  private final List<AppAssociation> appAssociations;
  /**
   * These are the two float fields. equals and hashCode compare them by bit pattern rather than
   * with ==.
   */
  private final float progressionSynchroFrequencyInMin;
  private final float contentSynchroFrequencyInDays;
  private final int multiProgressionLimit;
  private final int numberOfHomeDisplayBeforeGDPR;
  /**
   * This field is nullable. It is compared and hashed through the equals and hashCode of the
   * stored Timebomb object.
   */
  private final Timebomb timebomb;
  private final boolean isBristolModeEnabled;
  private final String oxfordSponsorinfoId;
  private final Map<CategoryLibraryType, String> libraryBooksIds;
  private final int adQuizInterstitialFreq;
  private final int adQuizInterstitialStartIndex;
  private final int adQuizBannerFreq;
  private final int adQuizBannerStartIndex;
  private final int schoolBasketEveryDayDuration;
  private final int schoolBasketFreq;
  private final boolean freeLibraryAllowed;
  private final List<String> avatardIds;
  private final String resetPasswordUrl;
  private final String signupUrl;
  private final int multiAppEventsLimit;
  private final String emailSupport;
  private final int upcomingEventDays;

  /**
   * Assigns each argument to the field of the same name, with no null or range checks. By
   * contrast, AutoValue_ApplicationDescription rejects nulls.
   */
  AutoValue_AppConfigurations(
      final String appId, 
      final List<ExtraApp> extraApps, 
      final List<AppAssociation> appAssociations, 
      final float progressionSynchroFrequencyInMin, 
      final float contentSynchroFrequencyInDays, 
      final int multiProgressionLimit, 
      final int numberOfHomeDisplayBeforeGDPR, 
      final Timebomb timebomb, 
      final boolean isBristolModeEnabled, 
      final String oxfordSponsorinfoId, 
      final Map<CategoryLibraryType, String> libraryBooksIds, 
      final int adQuizInterstitialFreq, 
      final int adQuizInterstitialStartIndex, 
      final int adQuizBannerFreq, 
      final int adQuizBannerStartIndex, 
      final int schoolBasketEveryDayDuration, 
      final int schoolBasketFreq, 
      final boolean freeLibraryAllowed, 
      final List<String> avatardIds, 
      final String resetPasswordUrl, 
      final String signupUrl, 
      final int multiAppEventsLimit, 
      final String emailSupport, 
      final int upcomingEventDays) {
    this.appId = appId;
    this.extraApps = extraApps;
    this.appAssociations = appAssociations;
    this.progressionSynchroFrequencyInMin = progressionSynchroFrequencyInMin;
    this.contentSynchroFrequencyInDays = contentSynchroFrequencyInDays;
    this.multiProgressionLimit = multiProgressionLimit;
    this.numberOfHomeDisplayBeforeGDPR = numberOfHomeDisplayBeforeGDPR;
    this.timebomb = timebomb;
    this.isBristolModeEnabled = isBristolModeEnabled;
    this.oxfordSponsorinfoId = oxfordSponsorinfoId;
    this.libraryBooksIds = libraryBooksIds;
    this.adQuizInterstitialFreq = adQuizInterstitialFreq;
    this.adQuizInterstitialStartIndex = adQuizInterstitialStartIndex;
    this.adQuizBannerFreq = adQuizBannerFreq;
    this.adQuizBannerStartIndex = adQuizBannerStartIndex;
    this.schoolBasketEveryDayDuration = schoolBasketEveryDayDuration;
    this.schoolBasketFreq = schoolBasketFreq;
    this.freeLibraryAllowed = freeLibraryAllowed;
    this.avatardIds = avatardIds;
    this.resetPasswordUrl = resetPasswordUrl;
    this.signupUrl = signupUrl;
    this.multiAppEventsLimit = multiAppEventsLimit;
    this.emailSupport = emailSupport;
    this.upcomingEventDays = upcomingEventDays;
  }
  
  /**
   * Each accessor returns the stored field directly, so a caller receives the same list, map or
   * Timebomb object that was passed to the constructor.
   */
  @Override
  public String appId() {
    return appId;
  }

  @Override
  public List<ExtraApp> extraApps() {
    return extraApps;
  }

  @Override
  public List<AppAssociation> appAssociations() {
    return appAssociations;
  }

  @Override
  public float progressionSynchroFrequencyInMin() {
    return progressionSynchroFrequencyInMin;
  }

  @Override
  public float contentSynchroFrequencyInDays() {
    return contentSynchroFrequencyInDays;
  }

  @Override
  public int multiProgressionLimit() {
    return multiProgressionLimit;
  }

  @Override
  public int numberOfHomeDisplayBeforeGDPR() {
    return numberOfHomeDisplayBeforeGDPR;
  }

  @Override
  public Timebomb timebomb() {
    return timebomb;
  }

  @Override
  public boolean isBristolModeEnabled() {
    return isBristolModeEnabled;
  }

  @Override
  public String oxfordSponsorinfoId() {
    return oxfordSponsorinfoId;
  }

  @Override
  public Map<CategoryLibraryType, String> libraryBooksIds() {
    return libraryBooksIds;
  }

  @Override
  public int adQuizInterstitialFreq() {
    return adQuizInterstitialFreq;
  }

  @Override
  public int adQuizInterstitialStartIndex() {
    return adQuizInterstitialStartIndex;
  }

  @Override
  public int adQuizBannerFreq() {
    return adQuizBannerFreq;
  }

  @Override
  public int adQuizBannerStartIndex() {
    return adQuizBannerStartIndex;
  }

  @Override
  public int schoolBasketEveryDayDuration() {
    return schoolBasketEveryDayDuration;
  }

  @Override
  public int schoolBasketFreq() {
    return schoolBasketFreq;
  }

  @Override
  public boolean freeLibraryAllowed() {
    return freeLibraryAllowed;
  }

  @Override
  public List<String> avatardIds() {
    return avatardIds;
  }

  @Override
  public String resetPasswordUrl() {
    return resetPasswordUrl;
  }

  @Override
  public String signupUrl() {
    return signupUrl;
  }

  @Override
  public int multiAppEventsLimit() {
    return multiAppEventsLimit;
  }

  @Override
  public String emailSupport() {
    return emailSupport;
  }

  @Override
  public int upcomingEventDays() {
    return upcomingEventDays;
  }

  /**
   * Joins every field as name=value inside AppConfigurations{...}. Null fields print as the text
   * null, and lists, the map and timebomb use their own toString, so a Timebomb prints nested in
   * its Timebomb{...} form.
   */
  @Override
  public String toString() {
    return "AppConfigurations{"
        + "appId=" + appId
        + ", extraApps=" + extraApps
        + ", appAssociations=" + appAssociations
        + ", progressionSynchroFrequencyInMin=" + progressionSynchroFrequencyInMin
        + ", contentSynchroFrequencyInDays=" + contentSynchroFrequencyInDays
        + ", multiProgressionLimit=" + multiProgressionLimit
        + ", numberOfHomeDisplayBeforeGDPR=" + numberOfHomeDisplayBeforeGDPR
        + ", timebomb=" + timebomb
        + ", isBristolModeEnabled=" + isBristolModeEnabled
        + ", oxfordSponsorinfoId=" + oxfordSponsorinfoId
        + ", libraryBooksIds=" + libraryBooksIds
        + ", adQuizInterstitialFreq=" + adQuizInterstitialFreq
        + ", adQuizInterstitialStartIndex=" + adQuizInterstitialStartIndex
        + ", adQuizBannerFreq=" + adQuizBannerFreq
        + ", adQuizBannerStartIndex=" + adQuizBannerStartIndex
        + ", schoolBasketEveryDayDuration=" + schoolBasketEveryDayDuration
        + ", schoolBasketFreq=" + schoolBasketFreq
        + ", freeLibraryAllowed=" + freeLibraryAllowed
        + ", avatardIds=" + avatardIds
        + ", resetPasswordUrl=" + resetPasswordUrl
        + ", signupUrl=" + signupUrl
        + ", multiAppEventsLimit=" + multiAppEventsLimit
        + ", emailSupport=" + emailSupport
        + ", upcomingEventDays=" + upcomingEventDays
        + "}";
  }

  /**
   * Two instances are equal only when all 24 properties match. They are checked in declaration
   * order, and && stops at the first mismatch.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // instanceof accepts any AppConfigurations, not just this class, and fails for null, so
    // equals(null) returns false. The other object is read through its accessors rather than its
    // fields.
    if (o instanceof AppConfigurations) {
      AppConfigurations that = (AppConfigurations) o;
      // Reference fields use a null-aware test: two nulls match, while a null and a non-null never
      // do. Floats go through Float.floatToIntBits, so NaN equals NaN and 0.0f differs from -0.0f,
      // which keeps equals consistent with hashCode. For example, two configurations that differ
      // only by a frequency of 0.0f versus -0.0f are unequal.
      return ((this.appId == null) ? (that.appId() == null) : this.appId.equals(that.appId()))
           && ((this.extraApps == null) ? (that.extraApps() == null) : this.extraApps.equals(that.extraApps()))
           && ((this.appAssociations == null) ? (that.appAssociations() == null) : this.appAssociations.equals(that.appAssociations()))
           && (Float.floatToIntBits(this.progressionSynchroFrequencyInMin) == Float.floatToIntBits(that.progressionSynchroFrequencyInMin()))
           && (Float.floatToIntBits(this.contentSynchroFrequencyInDays) == Float.floatToIntBits(that.contentSynchroFrequencyInDays()))
           && (this.multiProgressionLimit == that.multiProgressionLimit())
           && (this.numberOfHomeDisplayBeforeGDPR == that.numberOfHomeDisplayBeforeGDPR())
           && ((this.timebomb == null) ? (that.timebomb() == null) : this.timebomb.equals(that.timebomb()))
           && (this.isBristolModeEnabled == that.isBristolModeEnabled())
           && ((this.oxfordSponsorinfoId == null) ? (that.oxfordSponsorinfoId() == null) : this.oxfordSponsorinfoId.equals(that.oxfordSponsorinfoId()))
           && ((this.libraryBooksIds == null) ? (that.libraryBooksIds() == null) : this.libraryBooksIds.equals(that.libraryBooksIds()))
           && (this.adQuizInterstitialFreq == that.adQuizInterstitialFreq())
           && (this.adQuizInterstitialStartIndex == that.adQuizInterstitialStartIndex())
           && (this.adQuizBannerFreq == that.adQuizBannerFreq())
           && (this.adQuizBannerStartIndex == that.adQuizBannerStartIndex())
           && (this.schoolBasketEveryDayDuration == that.schoolBasketEveryDayDuration())
           && (this.schoolBasketFreq == that.schoolBasketFreq())
           && (this.freeLibraryAllowed == that.freeLibraryAllowed())
           && ((this.avatardIds == null) ? (that.avatardIds() == null) : this.avatardIds.equals(that.avatardIds()))
           && ((this.resetPasswordUrl == null) ? (that.resetPasswordUrl() == null) : this.resetPasswordUrl.equals(that.resetPasswordUrl()))
           && ((this.signupUrl == null) ? (that.signupUrl() == null) : this.signupUrl.equals(that.signupUrl()))
           && (this.multiAppEventsLimit == that.multiAppEventsLimit())
           && ((this.emailSupport == null) ? (that.emailSupport() == null) : this.emailSupport.equals(that.emailSupport()))
           && (this.upcomingEventDays == that.upcomingEventDays());
    }
    return false;
  }

  /**
   * Folds the fields into one int in the same order as equals. Before each field, h is multiplied
   * by 1000003 and then XORed with that field's hash, so equal objects, which have equal fields,
   * always give equal results.
   */
  @Override
  public int hashCode() {
    // For the first field, 1 times 1000003 gives 1000003, which is then XORed with appId's hash,
    // or with 0 when appId is null.
    int h = 1;
    h *= 1000003;
    h ^= (appId == null) ? 0 : this.appId.hashCode();
    h *= 1000003;
    h ^= (extraApps == null) ? 0 : this.extraApps.hashCode();
    h *= 1000003;
    h ^= (appAssociations == null) ? 0 : this.appAssociations.hashCode();
    h *= 1000003;
    // Each float contributes its raw bit pattern, the same value equals compares, so NaN values
    // hash alike.
    h ^= Float.floatToIntBits(this.progressionSynchroFrequencyInMin);
    h *= 1000003;
    h ^= Float.floatToIntBits(this.contentSynchroFrequencyInDays);
    h *= 1000003;
    // Int fields are XORed in directly. The repeated multiplications overflow and wrap around,
    // which Java int arithmetic defines, and the wrapping just mixes the bits further.
    h ^= this.multiProgressionLimit;
    h *= 1000003;
    h ^= this.numberOfHomeDisplayBeforeGDPR;
    h *= 1000003;
    h ^= (timebomb == null) ? 0 : this.timebomb.hashCode();
    h *= 1000003;
    // Booleans contribute 1231 for true and 1237 for false, the same constants Boolean.hashCode
    // uses, so from the same h the two states give different results at this step.
    h ^= this.isBristolModeEnabled ? 1231 : 1237;
    h *= 1000003;
    h ^= (oxfordSponsorinfoId == null) ? 0 : this.oxfordSponsorinfoId.hashCode();
    h *= 1000003;
    h ^= (libraryBooksIds == null) ? 0 : this.libraryBooksIds.hashCode();
    h *= 1000003;
    h ^= this.adQuizInterstitialFreq;
    h *= 1000003;
    h ^= this.adQuizInterstitialStartIndex;
    h *= 1000003;
    h ^= this.adQuizBannerFreq;
    h *= 1000003;
    h ^= this.adQuizBannerStartIndex;
    h *= 1000003;
    h ^= this.schoolBasketEveryDayDuration;
    h *= 1000003;
    h ^= this.schoolBasketFreq;
    h *= 1000003;
    h ^= this.freeLibraryAllowed ? 1231 : 1237;
    h *= 1000003;
    h ^= (avatardIds == null) ? 0 : this.avatardIds.hashCode();
    h *= 1000003;
    h ^= (resetPasswordUrl == null) ? 0 : this.resetPasswordUrl.hashCode();
    h *= 1000003;
    h ^= (signupUrl == null) ? 0 : this.signupUrl.hashCode();
    h *= 1000003;
    h ^= this.multiAppEventsLimit;
    h *= 1000003;
    h ^= (emailSupport == null) ? 0 : this.emailSupport.hashCode();
    h *= 1000003;
    h ^= this.upcomingEventDays;
    // The result depends on field order, so reordering these steps changes every hash value while
    // leaving equals unaffected.
    return h;
  }

}
