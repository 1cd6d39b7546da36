/*
 * Immutable value holding a favorite's id, context id and content type. The constructor rejects a
 * null context id or content type but lets id be null, and equals, hashCode and toString all read
 * the same three fields, so instances with equal fields are interchangeable as set entries or map
 * keys.
 */
package com.jaldevan.balthazar.android.core.model.content.favorite;

final class AutoValue_Favorite extends Favorite {

  private final String id;

  private final String contextId;

  private final String contentType;

  AutoValue_Favorite(
      String id,
      String contextId,
      String contentType) {
    this.id = id;
    // Only id may be null. A null contextId or contentType fails here with a NullPointerException
    // naming the field.
    if (contextId == null) {
      throw new NullPointerException("Null contextId");
    }
    this.contextId = contextId;
    if (contentType == null) {
      throw new NullPointerException("Null contentType");
    }
    this.contentType = contentType;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String contextId() {
    return contextId;
  }

  @Override
  public String contentType() {
    return contentType;
  }

  @Override
  public String toString() {
    return "Favorite{"
        + "id=" + id + ", "
        + "contextId=" + contextId + ", "
        + "contentType=" + contentType
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the accessors of any Favorite, and two null ids count as equal.
    if (o instanceof Favorite) {
      Favorite that = (Favorite) o;
      return ((this.id == null) ? (that.id() == null) : this.id.equals(that.id()))
           && this.contextId.equals(that.contextId())
           && this.contentType.equals(that.contentType());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then XOR-ing its hash, so field order
    // matters. A null id adds 0, leaving h at 1000003 after the first step.
    int h = 1;
    h *= 1000003;
    h ^= (id == null) ? 0 : this.id.hashCode();
    h *= 1000003;
    h ^= this.contextId.hashCode();
    h *= 1000003;
    h ^= this.contentType.hashCode();
    return h;
  }

}
