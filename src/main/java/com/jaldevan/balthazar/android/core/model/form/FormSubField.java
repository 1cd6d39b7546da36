/*
 * Abstract Parcelable sub-field holding a title, its option list and its validations. create
 * passes the three arguments straight to AutoValue_FormSubField.
 */
package com.jaldevan.balthazar.android.core.model.form;

import android.os.Parcelable;

import java.util.List;

public abstract class FormSubField implements Parcelable {
  public abstract String title();
  public abstract List<FormSubFieldOption> options();
  public abstract List<FormFieldValidation> validation();

  public static FormSubField create(String title, List<FormSubFieldOption> options, List<FormFieldValidation> validation) {
    return new AutoValue_FormSubField(title, options, validation);
  }
}
