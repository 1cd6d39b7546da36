/*
 * Immutable value holder for a sponsor lead progression: the constructor stores seven fields,
 * rejecting a null content or status, and the accessors return them unchanged.
 * SponsorLeadProgression.create builds it, passing its own CONTENT_TYPE and a null parent. equals,
 * hashCode and toString cover all seven fields, so two instances built from equal arguments act
 * the same as map keys or set members.
 */
package com.jaldevan.balthazar.android.core.model.content.progression;

import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentType;

import java.util.Map;

final class AutoValue_SponsorLeadProgression extends SponsorLeadProgression {

  private final String appId;

  private final ContentChild content;

  private final ContentType contentType;

  private final ContentChild context;

  private final Map<String, String> idsMap;

  private final SponsorLeadProgressionStatus status;

  private final ContentChild parent;

  AutoValue_SponsorLeadProgression(
      String appId,
      ContentChild content,
      ContentType contentType,
      ContentChild context,
      Map<String, String> idsMap,
      SponsorLeadProgressionStatus status,
      ContentChild parent) {
    this.appId = appId;
    // content and status are the only required fields; a null for either throws
    // NullPointerException before the object exists, which lets equals and hashCode call them
    // without null checks.
    if (content == null) {
      throw new NullPointerException("Null content");
    }
    this.content = content;
    this.contentType = contentType;
    this.context = context;
    // The map is kept by reference, not copied, so later changes by the caller show through
    // idsMap() and change the equals and hashCode results.
    this.idsMap = idsMap;
    if (status == null) {
      throw new NullPointerException("Null status");
    }
    this.status = status;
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
  public ContentChild parent() {
    return parent;
  }

  @Override
  public String toString() {
    return "SponsorLeadProgression{"
        + "appId=" + appId + ", "
        + "content=" + content + ", "
        + "contentType=" + contentType + ", "
        + "context=" + context + ", "
        + "idsMap=" + idsMap + ", "
        + "status=" + status + ", "
        + "parent=" + parent
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any SponsorLeadProgression is accepted, and the other side is read through its accessors
    // rather than its fields.
    if (o instanceof SponsorLeadProgression) {
      SponsorLeadProgression that = (SponsorLeadProgression) o;
      return ((this.appId == null) ? (that.appId() == null) : this.appId.equals(that.appId()))
           && (this.content.equals(that.content()))
           && ((this.contentType == null) ? (that.contentType() == null) : this.contentType.equals(that.contentType()))
           && ((this.context == null) ? (that.context() == null) : this.context.equals(that.context()))
           && ((this.idsMap == null) ? (that.idsMap() == null) : this.idsMap.equals(that.idsMap()))
           && (this.status.equals(that.status()))
           && ((this.parent == null) ? (that.parent() == null) : this.parent.equals(that.parent()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then XOR-ing its hash, with null
    // counting as 0; int overflow wraps silently.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (appId == null) ? 0 : appId.hashCode();
    h$ *= 1000003;
    h$ ^= content.hashCode();
    h$ *= 1000003;
    h$ ^= (contentType == null) ? 0 : contentType.hashCode();
    h$ *= 1000003;
    h$ ^= (context == null) ? 0 : context.hashCode();
    h$ *= 1000003;
    h$ ^= (idsMap == null) ? 0 : idsMap.hashCode();
    h$ *= 1000003;
    h$ ^= status.hashCode();
    h$ *= 1000003;
    h$ ^= (parent == null) ? 0 : parent.hashCode();
    return h$;
  }

}
