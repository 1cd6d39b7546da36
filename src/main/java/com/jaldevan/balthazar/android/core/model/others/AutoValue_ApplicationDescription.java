/*
 * Holds the fields behind ApplicationDescription. The constructor throws NullPointerException for
 * a null id, title or playStoreAppId and accepts a null icon. Accessors, toString, equals and
 * hashCode work from the four final fields. Because three fields are known to be non-null, equals
 * and hashCode call methods on them without null checks.
 */
package com.jaldevan.balthazar.android.core.model.others;

import com.jaldevan.balthazar.android.core.model.content.media.Media;

final class AutoValue_ApplicationDescription extends ApplicationDescription {

  private final String id;
  private final String title;
  private final String playStoreAppId;
  private final Media icon;

  AutoValue_ApplicationDescription(
      final String id, 
      final String title, 
      final String playStoreAppId, 
      final Media icon) {
    // Checks run in parameter order. If both id and title are null, the message is Null id, and
    // the constructor throws before assigning any field.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    if (playStoreAppId == null) {
      throw new NullPointerException("Null playStoreAppId");
    }
    this.playStoreAppId = playStoreAppId;
    this.icon = icon;
  }
  
  @Override
  public String id() {
    return id;
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public String playStoreAppId() {
    return playStoreAppId;
  }

  @Override
  public Media icon() {
    return icon;
  }

  @Override
  public String toString() {
    return "ApplicationDescription{"
        + "id=" + id
        + ", title=" + title
        + ", playStoreAppId=" + playStoreAppId
        + ", icon=" + icon
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ApplicationDescription) {
      ApplicationDescription that = (ApplicationDescription) o;
      // If another ApplicationDescription implementation returns null from id(),
      // String.equals(null) returns false instead of throwing.
      return (this.id.equals(that.id()))
           && (this.title.equals(that.title()))
           && (this.playStoreAppId.equals(that.playStoreAppId()))
           && ((this.icon == null) ? (that.icon() == null) : this.icon.equals(that.icon()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // For an id whose hashCode is 97, h becomes 1000003 ^ 97 = 999970 before title is mixed in.
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.title.hashCode();
    h *= 1000003;
    h ^= this.playStoreAppId.hashCode();
    h *= 1000003;
    h ^= (icon == null) ? 0 : this.icon.hashCode();
    return h;
  }

}
