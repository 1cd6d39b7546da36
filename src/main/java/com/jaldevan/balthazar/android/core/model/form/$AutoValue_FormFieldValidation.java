/*
 * Holds one validation rule for a form field: an optional regex, a minimum of any type, an error
 * message, a max count, an optional required flag and the name of a field to match. The
 * constructor checks nothing, so every object value may be null and max may be any int. equals and
 * hashCode compare and mix all six values in declaration order.
 */
package com.jaldevan.balthazar.android.core.model.form;

import java.util.regex.Pattern;

abstract class $AutoValue_FormFieldValidation extends FormFieldValidation {

  private final Pattern control;
  /**
   * Typed as Object, so equality follows the runtime class. An Integer 1 and a Long 1 are not
   * equal, and this rule's equals returns false for them.
   */
  private final Object minimumValue;
  private final String errorMessage;
  private final int max;
  /**
   * Boxed, unlike the primitive flags in FormField, so it has three states: true, false, or unset
   * as null. Null hashes as 0, while false hashes as 1237.
   */
  private final Boolean required;
  private final String matchesField;

  $AutoValue_FormFieldValidation(
      Pattern control,
      Object minimumValue,
      String errorMessage,
      int max,
      Boolean required,
      String matchesField) {
    this.control = control;
    this.minimumValue = minimumValue;
    this.errorMessage = errorMessage;
    this.max = max;
    this.required = required;
    this.matchesField = matchesField;
  }

  @Override
  public Pattern control() {
    return control;
  }

  @Override
  public Object minimumValue() {
    return minimumValue;
  }

  @Override
  public String errorMessage() {
    return errorMessage;
  }

  @Override
  public int max() {
    return max;
  }

  @Override
  public Boolean required() {
    return required;
  }

  @Override
  public String matchesField() {
    return matchesField;
  }

  @Override
  public String toString() {
    return "FormFieldValidation{"
        + "control=" + control + ", "
        + "minimumValue=" + minimumValue + ", "
        + "errorMessage=" + errorMessage + ", "
        + "max=" + max + ", "
        + "required=" + required + ", "
        + "matchesField=" + matchesField
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof FormFieldValidation) {
      FormFieldValidation that = (FormFieldValidation) o;
      // java.util.regex.Pattern does not override equals or hashCode. Two rules built from
      // separately compiled but identical regexes are therefore unequal unless they share one
      // Pattern instance.
      return (this.control == null ? that.control() == null : this.control.equals(that.control()))
          && (this.minimumValue == null ? that.minimumValue() == null : this.minimumValue.equals(that.minimumValue()))
          && (this.errorMessage == null ? that.errorMessage() == null : this.errorMessage.equals(that.errorMessage()))
          && this.max == that.max()
          && (this.required == null ? that.required() == null : this.required.equals(that.required()))
          && (this.matchesField == null ? that.matchesField() == null : this.matchesField.equals(that.matchesField()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (control == null) ? 0 : control.hashCode();
    h$ *= 1000003;
    h$ ^= (minimumValue == null) ? 0 : minimumValue.hashCode();
    h$ *= 1000003;
    h$ ^= (errorMessage == null) ? 0 : errorMessage.hashCode();
    h$ *= 1000003;
    h$ ^= max;
    h$ *= 1000003;
    h$ ^= (required == null) ? 0 : required.hashCode();
    h$ *= 1000003;
    h$ ^= (matchesField == null) ? 0 : matchesField.hashCode();
    return h$;
  }

}
