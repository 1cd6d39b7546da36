/*
 * Immutable record of progress through a question set: a required content, content type and list
 * of answered question indexes, plus optional app id, context, parent, id map and status. The
 * constructor checks only the three required fields. equals and hashCode walk the same eight
 * fields in the same order, so equal instances hash alike.
 */
package com.jaldevan.balthazar.android.core.model.content.progression;

import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentType;

import java.util.List;
import java.util.Map;

final class AutoValue_QuestionProgression extends QuestionProgression {

  private final String appId;

  private final ContentChild content;

  private final ContentType contentType;

  private final ContentChild context;

  private final ContentChild parent;

  private final Map<String, String> idsMap;

  private final QuestionProgressionStatus status;

  private final List<Integer> questionsAnsweredIndexes;

  AutoValue_QuestionProgression(
      String appId,
      ContentChild content,
      ContentType contentType,
      ContentChild context,
      ContentChild parent,
      Map<String, String> idsMap,
      QuestionProgressionStatus status,
      List<Integer> questionsAnsweredIndexes) {
    this.appId = appId;
    // Checks run in parameter order: content, then contentType, then questionsAnsweredIndexes.
    // status is stored without a check, whereas the other progression records here require it.
    if (content == null) {
      throw new NullPointerException("Null content");
    }
    this.content = content;
    if (contentType == null) {
      throw new NullPointerException("Null contentType");
    }
    this.contentType = contentType;
    this.context = context;
    this.parent = parent;
    this.idsMap = idsMap;
    this.status = status;
    // An empty list passes this check because only null is rejected. The list is held by reference
    // rather than copied.
    if (questionsAnsweredIndexes == null) {
      throw new NullPointerException("Null questionsAnsweredIndexes");
    }
    this.questionsAnsweredIndexes = questionsAnsweredIndexes;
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
  public ContentChild parent() {
    return parent;
  }

  @Override
  public Map<String, String> idsMap() {
    return idsMap;
  }

  @Override
  public QuestionProgressionStatus status() {
    return status;
  }

  @Override
  public List<Integer> questionsAnsweredIndexes() {
    // Returns the stored list itself, so a caller that modifies it changes this record's equality
    // and hash.
    return questionsAnsweredIndexes;
  }

  @Override
  public String toString() {
    return "QuestionProgression{"
        + "appId=" + appId + ", "
        + "content=" + content + ", "
        + "contentType=" + contentType + ", "
        + "context=" + context + ", "
        + "parent=" + parent + ", "
        + "idsMap=" + idsMap + ", "
        + "status=" + status + ", "
        + "questionsAnsweredIndexes=" + questionsAnsweredIndexes
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through QuestionProgression accessors. status is null-guarded because it may be
    // null. The answered-index lists must match element by element in order, so [1, 2] and [2, 1]
    // are not equal.
    if (o instanceof QuestionProgression) {
      QuestionProgression that = (QuestionProgression) o;
      return ((this.appId == null) ? (that.appId() == null) : this.appId.equals(that.appId()))
           && this.content.equals(that.content())
           && this.contentType.equals(that.contentType())
           && ((this.context == null) ? (that.context() == null) : this.context.equals(that.context()))
           && ((this.parent == null) ? (that.parent() == null) : this.parent.equals(that.parent()))
           && ((this.idsMap == null) ? (that.idsMap() == null) : this.idsMap.equals(that.idsMap()))
           && ((this.status == null) ? (that.status() == null) : this.status.equals(that.status()))
           && this.questionsAnsweredIndexes.equals(that.questionsAnsweredIndexes());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the multiply-by-1000003-then-XOR scheme in declaration order. Null optional fields,
    // including status, add 0, and the list contributes a hash of its current contents.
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
    h ^= (parent == null) ? 0 : this.parent.hashCode();
    h *= 1000003;
    h ^= (idsMap == null) ? 0 : this.idsMap.hashCode();
    h *= 1000003;
    h ^= (status == null) ? 0 : this.status.hashCode();
    h *= 1000003;
    h ^= this.questionsAnsweredIndexes.hashCode();
    return h;
  }

}
