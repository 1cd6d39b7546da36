/*
 * Keeps a sub-field's title, option list and validation list as final values, and gives
 * FormSubField value equality, hashing and toString. The title may be null, but both lists are
 * required, so the later methods use them without null checks.
 */
package com.jaldevan.balthazar.android.core.model.form;

import java.util.List;

abstract class $AutoValue_FormSubField extends FormSubField {

  private final String title;
  private final List<FormSubFieldOption> options;
  private final List<FormFieldValidation> validation;

  $AutoValue_FormSubField(
      String title,
      List<FormSubFieldOption> options,
      List<FormFieldValidation> validation) {
    this.title = title;
    // The lists are checked in declaration order. If both are null, the exception names options,
    // and validation is never checked.
    if (options == null) {
      throw new NullPointerException("Null options");
    }
    this.options = options;
    if (validation == null) {
      throw new NullPointerException("Null validation");
    }
    this.validation = validation;
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public List<FormSubFieldOption> options() {
    return options;
  }

  @Override
  public List<FormFieldValidation> validation() {
    return validation;
  }

  @Override
  public String toString() {
    return "FormSubField{"
        + "title=" + title + ", "
        + "options=" + options + ", "
        + "validation=" + validation
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality compares against any FormSubField through its accessors. The title is compared
    // null-safely, and the lists use List.equals, which needs the same elements in the same order.
    if (o instanceof FormSubField) {
      FormSubField that = (FormSubField) o;
      return ((this.title == null) ? (that.title() == null) : this.title.equals(that.title()))
           && (this.options.equals(that.options()))
           && (this.validation.equals(that.validation()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash mixes title, options and validation in that order: multiply by 1000003, then XOR. A
    // null title adds 0, and list order changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (title == null) ? 0 : title.hashCode();
    h$ *= 1000003;
    h$ ^= options.hashCode();
    h$ *= 1000003;
    h$ ^= validation.hashCode();
    return h$;
  }

}
