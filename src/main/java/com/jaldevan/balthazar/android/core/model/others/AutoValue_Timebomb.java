/*
 * Holds the fields behind Timebomb: seven final fields, five strings and two java.util.Date
 * values, stored as passed with no null checks. Accessors read them back, and toString, equals and
 * hashCode cover them field by field. equals and hashCode use the same order and the same null
 * handling: two nulls match, and a null hashes to 0.
 */
package com.jaldevan.balthazar.android.core.model.others;

import java.util.Date;

final class AutoValue_Timebomb extends Timebomb {

  private final String cloudinaryIcon;
  private final String title;
  private final String description;
  private final String url;
  private final String version;
  /**
   * The Date objects are kept by reference, and Date is mutable. Changing a passed Date later
   * therefore changes this instance's equals and hashCode results, which matters when a Timebomb
   * is used as a map key or set element.
   */
  private final Date startDate;
  private final Date endDate;

  AutoValue_Timebomb(
      final String cloudinaryIcon, 
      final String title, 
      final String description, 
      final String url, 
      final String version, 
      final Date startDate, 
      final Date endDate) {
    this.cloudinaryIcon = cloudinaryIcon;
    this.title = title;
    this.description = description;
    this.url = url;
    this.version = version;
    this.startDate = startDate;
    this.endDate = endDate;
  }
  
  @Override
  public String cloudinaryIcon() {
    return cloudinaryIcon;
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public String description() {
    return description;
  }

  @Override
  public String url() {
    return url;
  }

  @Override
  public String version() {
    return version;
  }

  @Override
  public Date startDate() {
    return startDate;
  }

  @Override
  public Date endDate() {
    return endDate;
  }

  @Override
  public String toString() {
    return "Timebomb{"
        + "cloudinaryIcon=" + cloudinaryIcon
        + ", title=" + title
        + ", description=" + description
        + ", url=" + url
        + ", version=" + version
        + ", startDate=" + startDate
        + ", endDate=" + endDate
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Timebomb) {
      Timebomb that = (Timebomb) o;
      // Dates compare through Date.equals, which matches on the millisecond value, so two distinct
      // Date objects for the same instant are equal.
      return ((this.cloudinaryIcon == null) ? (that.cloudinaryIcon() == null) : this.cloudinaryIcon.equals(that.cloudinaryIcon()))
           && ((this.title == null) ? (that.title() == null) : this.title.equals(that.title()))
           && ((this.description == null) ? (that.description() == null) : this.description.equals(that.description()))
           && ((this.url == null) ? (that.url() == null) : this.url.equals(that.url()))
           && ((this.version == null) ? (that.version() == null) : this.version.equals(that.version()))
           && ((this.startDate == null) ? (that.startDate() == null) : this.startDate.equals(that.startDate()))
           && ((this.endDate == null) ? (that.endDate() == null) : this.endDate.equals(that.endDate()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-by-1000003-then-XOR scheme as AutoValue_AppConfigurations.
    // Multiplying the odd start value 1 by an odd constant keeps h odd, so even an all-null
    // Timebomb gets a non-zero hash.
    int h = 1;
    h *= 1000003;
    h ^= (cloudinaryIcon == null) ? 0 : this.cloudinaryIcon.hashCode();
    h *= 1000003;
    h ^= (title == null) ? 0 : this.title.hashCode();
    h *= 1000003;
    h ^= (description == null) ? 0 : this.description.hashCode();
    h *= 1000003;
    h ^= (url == null) ? 0 : this.url.hashCode();
    h *= 1000003;
    h ^= (version == null) ? 0 : this.version.hashCode();
    h *= 1000003;
    h ^= (startDate == null) ? 0 : this.startDate.hashCode();
    h *= 1000003;
    h ^= (endDate == null) ? 0 : this.endDate.hashCode();
    return h;
  }

}
