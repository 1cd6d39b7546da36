/*
 * Holds a form step's name, title, field list and locked flag as final values, and gives FormStep
 * equality, hashing and a readable string built from all four. Name and title may be null. The
 * field list must be non-null, so equals and hashCode call its methods without a null check.
 */
package com.jaldevan.balthazar.android.core.model.form;

import java.util.List;

abstract class $AutoValue_FormStep extends FormStep {

  private final String name;
  private final String title;
  private final List<FormField> fieldList;
  private final boolean locked;

  $AutoValue_FormStep(String name, String title, List<FormField> fieldList, boolean locked) {
    this.name = name;
    this.title = title;
    // The field list is the only argument checked for null. A null list ends construction with a
    // NullPointerException, and no instance is created.
    if (fieldList == null) {
      throw new NullPointerException("Null fieldList");
    }
    this.fieldList = fieldList;
    this.locked = locked;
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
  public List<FormField> fieldList() {
    return fieldList;
  }

  @Override
  public boolean locked() {
    return locked;
  }

  @Override
  public String toString() {
    return "FormStep{"
        + "name=" + name + ", "
        + "title=" + title + ", "
        + "fieldList=" + fieldList + ", "
        + "locked=" + locked
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Values are read through the FormStep accessors rather than this class's fields. Any FormStep
    // whose four values are equal therefore counts as equal, whatever its concrete class.
    if (o instanceof FormStep) {
      FormStep that = (FormStep) o;
      return ((this.name == null) ? (that.name() == null) : this.name.equals(that.name()))
           && ((this.title == null) ? (that.title() == null) : this.title.equals(that.title()))
           && (this.fieldList.equals(that.fieldList()))
           && (this.locked == that.locked());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For each property in turn, the hash is multiplied by 1000003 and then XORed with that
    // property's hash. A null string contributes 0. The locked flag contributes 1231 when true and
    // 1237 when false, the same values Boolean.hashCode gives.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (name == null) ? 0 : name.hashCode();
    h$ *= 1000003;
    h$ ^= (title == null) ? 0 : title.hashCode();
    h$ *= 1000003;
    h$ ^= fieldList.hashCode();
    h$ *= 1000003;
    h$ ^= locked ? 1231 : 1237;
    return h$;
  }

}
