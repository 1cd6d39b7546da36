/*
 * Immutable title and value pair for a sub-field option, with equality, hashing and text built
 * from both. The title is required, while the value may be null.
 */
package com.jaldevan.balthazar.android.core.model.form;

abstract class $AutoValue_FormSubFieldOption extends FormSubFieldOption {

  private final String title;
  private final String value;

  $AutoValue_FormSubFieldOption(
      String title,
      String value) {
    // A null title is rejected here. Because of this check, equals and hashCode call title methods
    // directly, and only the value needs null handling.
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    this.value = value;
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public String value() {
    return value;
  }

  @Override
  public String toString() {
    return "FormSubFieldOption{"
        + "title=" + title + ", "
        + "value=" + value
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof FormSubFieldOption) {
      FormSubFieldOption that = (FormSubFieldOption) o;
      // this.title cannot be null, but that.title() comes from another instance. A null there
      // simply makes the equals call return false.
      return (this.title.equals(that.title()))
           && ((this.value == null) ? (that.value() == null) : this.value.equals(that.value()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= (value == null) ? 0 : value.hashCode();
    return h$;
  }

}
