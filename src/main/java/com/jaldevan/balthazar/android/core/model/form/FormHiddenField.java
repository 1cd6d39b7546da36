/*
 * Abstract Parcelable hidden form field with a name, title, value and display condition. create
 * builds an AutoValue_FormHiddenField from these four values in order.
 */
package com.jaldevan.balthazar.android.core.model.form;

import android.os.Parcelable;

public abstract class FormHiddenField implements Parcelable {
  public abstract String name();
  public abstract String title();
  public abstract String value();
  public abstract FormDisplayCondition displayCondition();

  public static FormHiddenField create(String name, String title, String value, FormDisplayCondition displayCondition) {
    return new AutoValue_FormHiddenField(name, title, value, displayCondition);
  }
}
