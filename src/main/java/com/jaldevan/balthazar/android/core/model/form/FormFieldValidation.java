/*
 * Abstract Parcelable validation rule holding a pattern, a minimum value, an error message, a max,
 * a required flag and a field name to match. create returns an AutoValue_FormFieldValidation.
 */
package com.jaldevan.balthazar.android.core.model.form;

import android.os.Parcelable;

import java.util.regex.Pattern;

public abstract class FormFieldValidation implements Parcelable {

  public abstract Pattern control();

  public abstract Object minimumValue();

  public abstract String errorMessage();

  public abstract int max();

  public abstract Boolean required();

  public abstract String matchesField();

  /**
   * A null required flag counts as false, so callers get a primitive boolean without unboxing
   * null.
   */
  public boolean isRequired() {
    if (required() != null) {
      return required();
    } else {
      return false;
    }
  }

  public static FormFieldValidation create(Pattern control, Object minimumValue, String errorMessage, int max, Boolean required, String matchesField) {
    return new AutoValue_FormFieldValidation(control, minimumValue, errorMessage, max, required, matchesField);
  }
}
