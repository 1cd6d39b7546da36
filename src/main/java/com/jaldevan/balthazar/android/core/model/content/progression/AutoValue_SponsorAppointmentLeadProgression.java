/*
 * Immutable record of a sponsor appointment lead's progress: a required content, status and list
 * of appointment dates, and an optional app id, content type, context, id map and parent. The
 * constructor rejects nulls only for the required fields. equals, hashCode and toString all cover
 * the same eight fields, so two records with equal field values are interchangeable in hash-based
 * collections.
 */
package com.jaldevan.balthazar.android.core.model.content.progression;

import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorAppointmentDate;

import java.util.List;
import java.util.Map;

final class AutoValue_SponsorAppointmentLeadProgression extends SponsorAppointmentLeadProgression {

  private final String appId;

  private final ContentChild content;

  private final ContentType contentType;

  private final ContentChild context;

  private final Map<String, String> idsMap;

  private final SponsorLeadProgressionStatus status;

  private final List<SponsorAppointmentDate> appointmentDates;

  private final ContentChild parent;

  AutoValue_SponsorAppointmentLeadProgression(
      String appId,
      ContentChild content,
      ContentType contentType,
      ContentChild context,
      Map<String, String> idsMap,
      SponsorLeadProgressionStatus status,
      List<SponsorAppointmentDate> appointmentDates,
      ContentChild parent) {
    this.appId = appId;
    // content, status and appointmentDates are checked in that order, and a null throws a
    // NullPointerException naming the field. contentType is optional here, unlike in the exam and
    // question progressions.
    if (content == null) {
      throw new NullPointerException("Null content");
    }
    this.content = content;
    this.contentType = contentType;
    this.context = context;
    this.idsMap = idsMap;
    if (status == null) {
      throw new NullPointerException("Null status");
    }
    this.status = status;
    // An empty list of dates is accepted. The list is kept by reference, so later edits to it
    // change what appointmentDates() returns and how this record compares and hashes.
    if (appointmentDates == null) {
      throw new NullPointerException("Null appointmentDates");
    }
    this.appointmentDates = appointmentDates;
    this.parent = parent;
  }

  @Override
  public String appId() {
    return appId;
  }

  @Override
  public ContentChild content() {
    return content;
  }

  @Override
  public ContentType contentType() {
    return contentType;
  }

  @Override
  public ContentChild context() {
    return context;
  }

  @Override
  public Map<String, String> idsMap() {
    return idsMap;
  }

  @Override
  public SponsorLeadProgressionStatus status() {
    return status;
  }

  @Override
  public List<SponsorAppointmentDate> appointmentDates() {
    return appointmentDates;
  }

  @Override
  public ContentChild parent() {
    return parent;
  }

  @Override
  public String toString() {
    // Null optional fields print as the text null, and the list prints through its own toString.
    return "SponsorAppointmentLeadProgression{"
        + "appId=" + appId + ", "
        + "content=" + content + ", "
        + "contentType=" + contentType + ", "
        + "context=" + context + ", "
        + "idsMap=" + idsMap + ", "
        + "status=" + status + ", "
        + "appointmentDates=" + appointmentDates + ", "
        + "parent=" + parent
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any SponsorAppointmentLeadProgression through its accessors. contentType
    // gets a null guard because it may be null, and the appointment dates must be equal lists in
    // the same order.
    if (o instanceof SponsorAppointmentLeadProgression) {
      SponsorAppointmentLeadProgression that = (SponsorAppointmentLeadProgression) o;
      return ((this.appId == null) ? (that.appId() == null) : this.appId.equals(that.appId()))
           && this.content.equals(that.content())
           && ((this.contentType == null) ? (that.contentType() == null) : this.contentType.equals(that.contentType()))
           && ((this.context == null) ? (that.context() == null) : this.context.equals(that.context()))
           && ((this.idsMap == null) ? (that.idsMap() == null) : this.idsMap.equals(that.idsMap()))
           && this.status.equals(that.status())
           && this.appointmentDates.equals(that.appointmentDates())
           && ((this.parent == null) ? (that.parent() == null) : this.parent.equals(that.parent()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field multiplies by 1000003 and XORs in the field's hash, with
    // null fields adding 0. For example, a null appId leaves h at 1000003 after the first step.
    int h = 1;
    h *= 1000003;
    h ^= (appId == null) ? 0 : this.appId.hashCode();
    h *= 1000003;
    h ^= this.content.hashCode();
    h *= 1000003;
    h ^= (contentType == null) ? 0 : this.contentType.hashCode();
    h *= 1000003;
    h ^= (context == null) ? 0 : this.context.hashCode();
    h *= 1000003;
    h ^= (idsMap == null) ? 0 : this.idsMap.hashCode();
    h *= 1000003;
    h ^= this.status.hashCode();
    h *= 1000003;
    h ^= this.appointmentDates.hashCode();
    h *= 1000003;
    h ^= (parent == null) ? 0 : this.parent.hashCode();
    return h;
  }

}
