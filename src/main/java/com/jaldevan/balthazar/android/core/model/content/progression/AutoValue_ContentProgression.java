/*
 * Immutable snapshot of progress on a content item. Parent, app id, content, context and id map
 * are optional, the content type is required, and three ints count correct, incorrect and total
 * items. The counts are stored as given, with no range or consistency check between them. equals
 * and hashCode read all nine fields in the same order, so an instance can serve as a hash key.
 */
package com.jaldevan.balthazar.android.core.model.content.progression;

import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentType;

import java.util.Map;

final class AutoValue_ContentProgression extends ContentProgression {

  private final ContentChild parent;

  private final String appId;

  private final ContentChild content;

  private final ContentType contentType;

  private final ContentChild context;

  private final Map<String, String> idsMap;

  private final int numberOfContentCorrect;

  private final int numberOfContentIncorrect;

  private final int numberOfContentTotal;

  AutoValue_ContentProgression(
      ContentChild parent,
      String appId,
      ContentChild content,
      ContentType contentType,
      ContentChild context,
      Map<String, String> idsMap,
      int numberOfContentCorrect,
      int numberOfContentIncorrect,
      int numberOfContentTotal) {
    this.parent = parent;
    this.appId = appId;
    this.content = content;
    // contentType is the only field rejected when null. content, context, parent, appId and idsMap
    // may all be null.
    if (contentType == null) {
      throw new NullPointerException("Null contentType");
    }
    this.contentType = contentType;
    this.context = context;
    // The id map is kept by reference, so later changes to it alter equality and hash for this
    // instance.
    this.idsMap = idsMap;
    this.numberOfContentCorrect = numberOfContentCorrect;
    this.numberOfContentIncorrect = numberOfContentIncorrect;
    this.numberOfContentTotal = numberOfContentTotal;
  }

  @Override
  public ContentChild parent() {
    return parent;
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
  public int numberOfContentCorrect() {
    return numberOfContentCorrect;
  }

  @Override
  public int numberOfContentIncorrect() {
    return numberOfContentIncorrect;
  }

  @Override
  public int numberOfContentTotal() {
    return numberOfContentTotal;
  }

  @Override
  public String toString() {
    return "ContentProgression{"
        + "parent=" + parent + ", "
        + "appId=" + appId + ", "
        + "content=" + content + ", "
        + "contentType=" + contentType + ", "
        + "context=" + context + ", "
        + "idsMap=" + idsMap + ", "
        + "numberOfContentCorrect=" + numberOfContentCorrect + ", "
        + "numberOfContentIncorrect=" + numberOfContentIncorrect + ", "
        + "numberOfContentTotal=" + numberOfContentTotal
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any ContentProgression through its accessors. The int counts use ==, and
    // only contentType skips the null guard because the constructor guarantees it.
    if (o instanceof ContentProgression) {
      ContentProgression that = (ContentProgression) o;
      return ((this.parent == null) ? (that.parent() == null) : this.parent.equals(that.parent()))
           && ((this.appId == null) ? (that.appId() == null) : this.appId.equals(that.appId()))
           && ((this.content == null) ? (that.content() == null) : this.content.equals(that.content()))
           && this.contentType.equals(that.contentType())
           && ((this.context == null) ? (that.context() == null) : this.context.equals(that.context()))
           && ((this.idsMap == null) ? (that.idsMap() == null) : this.idsMap.equals(that.idsMap()))
           && this.numberOfContentCorrect == that.numberOfContentCorrect()
           && this.numberOfContentIncorrect == that.numberOfContentIncorrect()
           && this.numberOfContentTotal == that.numberOfContentTotal();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each int count is XOR-ed in as its raw value, with a multiply by 1000003 between steps. For
    // example, correct=1, incorrect=0 and correct=0, incorrect=1 yield different hashes, because
    // the multiply between the two XORs keeps the swapped values apart.
    int h = 1;
    h *= 1000003;
    h ^= (parent == null) ? 0 : this.parent.hashCode();
    h *= 1000003;
    h ^= (appId == null) ? 0 : this.appId.hashCode();
    h *= 1000003;
    h ^= (content == null) ? 0 : this.content.hashCode();
    h *= 1000003;
    h ^= this.contentType.hashCode();
    h *= 1000003;
    h ^= (context == null) ? 0 : this.context.hashCode();
    h *= 1000003;
    h ^= (idsMap == null) ? 0 : this.idsMap.hashCode();
    h *= 1000003;
    h ^= this.numberOfContentCorrect;
    h *= 1000003;
    h ^= this.numberOfContentIncorrect;
    h *= 1000003;
    h ^= this.numberOfContentTotal;
    return h;
  }

}
