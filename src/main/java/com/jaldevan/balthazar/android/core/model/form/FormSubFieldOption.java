/*
 * Abstract Parcelable title and value pair. create builds an AutoValue_FormSubFieldOption from
 * them.
 */
package com.jaldevan.balthazar.android.core.model.form;

import android.os.Parcelable;

public abstract class FormSubFieldOption implements Parcelable {
  public abstract String title();
  public abstract String value();

  public static FormSubFieldOption create(String title, String value) {
    return new AutoValue_FormSubFieldOption(title, value);
  }
}
