/*
 * Immutable implementation of UserProfileField: a required name plus an optional title, value and
 * value id, compared by value. value and valueId are held as plain Objects, so equality and
 * hashing defer to whatever types they hold.
 */
package com.jaldevan.balthazar.android.core.model.user;

final class AutoValue_UserProfileField extends UserProfileField {

  private final String name;

  private final String title;

  private final Object value;

  private final Object valueId;

  AutoValue_UserProfileField(
      String name,
      String title,
      Object value,
      Object valueId) {
    // name is the only required field, which lets equals and hashCode use it without null checks.
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    this.title = title;
    this.value = value;
    this.valueId = valueId;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public Object value() {
    return value;
  }

  @Override
  public Object valueId() {
    return valueId;
  }

  @Override
  public String toString() {
    return "UserProfileField{"
        + "name=" + name + ", "
        + "title=" + title + ", "
        + "value=" + value + ", "
        + "valueId=" + valueId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UserProfileField) {
      UserProfileField that = (UserProfileField) o;
      // Matches any UserProfileField through its accessors; each nullable field matches when both
      // are null or its equals holds.
      return (this.name.equals(that.name()))
           && ((this.title == null) ? (that.title() == null) : this.title.equals(that.title()))
           && ((this.value == null) ? (that.value() == null) : this.value.equals(that.value()))
           && ((this.valueId == null) ? (that.valueId() == null) : this.valueId.equals(that.valueId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-by-1000003-then-XOR fold over the four fields, with null counting as
    // 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= (title == null) ? 0 : title.hashCode();
    h$ *= 1000003;
    h$ ^= (value == null) ? 0 : value.hashCode();
    h$ *= 1000003;
    h$ ^= (valueId == null) ? 0 : valueId.hashCode();
    return h$;
  }

}
