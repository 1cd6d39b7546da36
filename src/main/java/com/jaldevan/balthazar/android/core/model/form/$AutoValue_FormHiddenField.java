/*
 * Holds a hidden form entry as an immutable value with a required name and value, an optional
 * title and an optional display condition. The constructor throws NullPointerException for a null
 * name first, then for a null value, and stores title and the display condition as given. equals
 * and hashCode compare and mix the four values in order, skipping the null check only for name and
 * value.
 */
package com.jaldevan.balthazar.android.core.model.form;

abstract class $AutoValue_FormHiddenField extends FormHiddenField {

  private final String name;
  private final String title;
  private final String value;
  private final FormDisplayCondition displayCondition;

  $AutoValue_FormHiddenField(
      String name,
      String title,
      String value,
      FormDisplayCondition displayCondition) {
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    this.title = title;
    if (value == null) {
      throw new NullPointerException("Null value");
    }
    this.value = value;
    this.displayCondition = displayCondition;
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
  public String value() {
    return value;
  }

  @Override
  public FormDisplayCondition displayCondition() {
    return displayCondition;
  }

  @Override
  public String toString() {
    return "FormHiddenField{"
        + "name=" + name + ", "
        + "title=" + title + ", "
        + "value=" + value + ", "
        + "displayCondition=" + displayCondition
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof FormHiddenField) {
      FormHiddenField that = (FormHiddenField) o;
      return this.name.equals(that.name())
          && (this.title == null ? that.title() == null : this.title.equals(that.title()))
          && this.value.equals(that.value())
          && (this.displayCondition == null ? that.displayCondition() == null : this.displayCondition.equals(that.displayCondition()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= (title == null) ? 0 : title.hashCode();
    h$ *= 1000003;
    // value is hashed without a guard because the constructor rules out null. A null title or
    // displayCondition adds 0 after its multiply.
    h$ ^= value.hashCode();
    h$ *= 1000003;
    h$ ^= (displayCondition == null) ? 0 : displayCondition.hashCode();
    return h$;
  }

}
