/*
 * Immutable record of a chapter-check progression, with required content, context and status and
 * with optional app id, content type, id map and parent. The constructor enforces the required
 * fields. equals and hashCode treat the same seven fields in the same order and are null-safe for
 * the optional ones, so instances behave as values in hash-based collections.
 */
package com.jaldevan.balthazar.android.core.model.content.progression;

import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentType;

import java.util.Map;

final class AutoValue_ChapterCheckProgression extends ChapterCheckProgression {

  private final String appId;

  private final ContentChild content;

  private final ContentType contentType;

  private final ContentChild context;

  private final Map<String, String> idsMap;

  private final ChapterCheckProgressionStatus status;

  private final ContentChild parent;

  AutoValue_ChapterCheckProgression(
      String appId,
      ContentChild content,
      ContentType contentType,
      ContentChild context,
      Map<String, String> idsMap,
      ChapterCheckProgressionStatus status,
      ContentChild parent) {
    // content, context and status must be non-null, or a NullPointerException naming the field is
    // thrown. appId, contentType, idsMap and parent are stored even when null.
    this.appId = appId;
    if (content == null) {
      throw new NullPointerException("Null content");
    }
    this.content = content;
    this.contentType = contentType;
    if (context == null) {
      throw new NullPointerException("Null context");
    }
    this.context = context;
    // The map is kept by reference, so changing it after construction changes what equals and
    // hashCode return for this instance.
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
  public ChapterCheckProgressionStatus status() {
    return status;
  }

  @Override
  public ContentChild parent() {
    return parent;
  }

  @Override
  public String toString() {
    return "ChapterCheckProgression{"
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
    // Matches any ChapterCheckProgression through its accessors. A null optional field equals only
    // another null. Required fields are compared directly because the constructor guarantees they
    // are set.
    if (o instanceof ChapterCheckProgression) {
      ChapterCheckProgression that = (ChapterCheckProgression) o;
      return ((this.appId == null) ? (that.appId() == null) : this.appId.equals(that.appId()))
           && this.content.equals(that.content())
           && ((this.contentType == null) ? (that.contentType() == null) : this.contentType.equals(that.contentType()))
           && this.context.equals(that.context())
           && ((this.idsMap == null) ? (that.idsMap() == null) : this.idsMap.equals(that.idsMap()))
           && this.status.equals(that.status())
           && ((this.parent == null) ? (that.parent() == null) : this.parent.equals(that.parent()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 before folding in each field with XOR, in declaration order. Null
    // optional fields add 0, so an instance with a null appId holds 1000003 after the first field.
    int h = 1;
    h *= 1000003;
    h ^= (appId == null) ? 0 : this.appId.hashCode();
    h *= 1000003;
    h ^= this.content.hashCode();
    h *= 1000003;
    h ^= (contentType == null) ? 0 : this.contentType.hashCode();
    h *= 1000003;
    h ^= this.context.hashCode();
    h *= 1000003;
    h ^= (idsMap == null) ? 0 : this.idsMap.hashCode();
    h *= 1000003;
    h ^= this.status.hashCode();
    h *= 1000003;
    h ^= (parent == null) ? 0 : this.parent.hashCode();
    return h;
  }

}
