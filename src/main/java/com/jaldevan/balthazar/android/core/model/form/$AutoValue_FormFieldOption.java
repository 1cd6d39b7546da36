/*
 * Holds one choice of a form field as an immutable value: a required title, plus an optional
 * value, icon, display condition and nested sub-field. Only title is checked in the constructor,
 * which throws NullPointerException when it is null. equals and hashCode compare and combine the
 * five values in the same order, counting two nulls as a match and adding 0 for a null.
 */
package com.jaldevan.balthazar.android.core.model.form;

import com.jaldevan.balthazar.android.core.model.content.ContentChild;

abstract class $AutoValue_FormFieldOption extends FormFieldOption {

  private final String title;
  private final String value;
  private final ContentChild iconMedia;
  private final FormDisplayCondition displayCondition;
  /**
   * An option can carry its own sub-field, so equality and hashing reach into that sub-field's own
   * equals and hashCode.
   */
  private final FormSubField subField;

  $AutoValue_FormFieldOption(
      String title,
      String value,
      ContentChild iconMedia,
      FormDisplayCondition displayCondition,
      FormSubField subField) {
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    this.value = value;
    this.iconMedia = iconMedia;
    this.displayCondition = displayCondition;
    this.subField = subField;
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
  public ContentChild iconMedia() {
    return iconMedia;
  }

  @Override
  public FormDisplayCondition displayCondition() {
    return displayCondition;
  }

  @Override
  public FormSubField subField() {
    return subField;
  }

  @Override
  public String toString() {
    return "FormFieldOption{"
        + "title=" + title + ", "
        + "value=" + value + ", "
        + "iconMedia=" + iconMedia + ", "
        + "displayCondition=" + displayCondition + ", "
        + "subField=" + subField
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof FormFieldOption) {
      FormFieldOption that = (FormFieldOption) o;
      // Only title is compared without a null guard, because the constructor keeps it non-null. An
      // option whose value is null never equals one with a value set, even when the titles match.
      return this.title.equals(that.title())
          && (this.value == null ? that.value() == null : this.value.equals(that.value()))
          && (this.iconMedia == null ? that.iconMedia() == null : this.iconMedia.equals(that.iconMedia()))
          && (this.displayCondition == null ? that.displayCondition() == null : this.displayCondition.equals(that.displayCondition()))
          && (this.subField == null ? that.subField() == null : this.subField.equals(that.subField()));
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
    h$ *= 1000003;
    h$ ^= (iconMedia == null) ? 0 : iconMedia.hashCode();
    h$ *= 1000003;
    h$ ^= (displayCondition == null) ? 0 : displayCondition.hashCode();
    h$ *= 1000003;
    h$ ^= (subField == null) ? 0 : subField.hashCode();
    return h$;
  }

}
