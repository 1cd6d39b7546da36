/*
 * Immutable record of exam progress: required content, content type and status, an int
 * elapsed-time value, and optional app id, context, id map and parent. Construction validates the
 * three required fields. equals and hashCode cover all eight fields in declaration order, with
 * null guards only on the optional ones.
 */
package com.jaldevan.balthazar.android.core.model.content.progression;

import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentType;

import java.util.Map;

final class AutoValue_ExamProgression extends ExamProgression {

  private final String appId;

  private final ContentChild content;

  private final ContentType contentType;

  private final ContentChild context;

  private final Map<String, String> idsMap;

  private final ExamProgressionStatus status;

  private final int timeElapsed;

  private final ContentChild parent;

  AutoValue_ExamProgression(
      String appId,
      ContentChild content,
      ContentType contentType,
      ContentChild context,
      Map<String, String> idsMap,
      ExamProgressionStatus status,
      int timeElapsed,
      ContentChild parent) {
    // A null content, contentType or status throws a NullPointerException naming the field. The
    // checks run in that order, so when several are null only the first is reported. timeElapsed
    // is stored without any range check.
    this.appId = appId;
    if (content == null) {
      throw new NullPointerException("Null content");
    }
    this.content = content;
    if (contentType == null) {
      throw new NullPointerException("Null contentType");
    }
    this.contentType = contentType;
    this.context = context;
    // The id map is stored by reference, so later changes to it show through idsMap() and alter
    // equality and hash.
    this.idsMap = idsMap;
    if (status == null) {
      throw new NullPointerException("Null status");
    }
    this.status = status;
    this.timeElapsed = timeElapsed;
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
  public ExamProgressionStatus status() {
    return status;
  }

  @Override
  public int timeElapsed() {
    return timeElapsed;
  }

  @Override
  public ContentChild parent() {
    return parent;
  }

  @Override
  public String toString() {
    return "ExamProgression{"
        + "appId=" + appId + ", "
        + "content=" + content + ", "
        + "contentType=" + contentType + ", "
        + "context=" + context + ", "
        + "idsMap=" + idsMap + ", "
        + "status=" + status + ", "
        + "timeElapsed=" + timeElapsed + ", "
        + "parent=" + parent
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any ExamProgression and reads the other side through its accessors. timeElapsed is
    // compared with ==, and two null optional fields count as equal.
    if (o instanceof ExamProgression) {
      ExamProgression that = (ExamProgression) o;
      return ((this.appId == null) ? (that.appId() == null) : this.appId.equals(that.appId()))
           && this.content.equals(that.content())
           && this.contentType.equals(that.contentType())
           && ((this.context == null) ? (that.context() == null) : this.context.equals(that.context()))
           && ((this.idsMap == null) ? (that.idsMap() == null) : this.idsMap.equals(that.idsMap()))
           && this.status.equals(that.status())
           && this.timeElapsed == that.timeElapsed()
           && ((this.parent == null) ? (that.parent() == null) : this.parent.equals(that.parent()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds fields in with h = h * 1000003 followed by XOR. timeElapsed is XOR-ed as its raw int,
    // so a value of 0 leaves h as it was after that step's multiply.
    int h = 1;
    h *= 1000003;
    h ^= (appId == null) ? 0 : this.appId.hashCode();
    h *= 1000003;
    h ^= this.content.hashCode();
    h *= 1000003;
    h ^= this.contentType.hashCode();
    h *= 1000003;
    h ^= (context == null) ? 0 : this.context.hashCode();
    h *= 1000003;
    h ^= (idsMap == null) ? 0 : this.idsMap.hashCode();
    h *= 1000003;
    h ^= this.status.hashCode();
    h *= 1000003;
    h ^= this.timeElapsed;
    h *= 1000003;
    h ^= (parent == null) ? 0 : this.parent.hashCode();
    return h;
  }

}
