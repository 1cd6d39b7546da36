/*
 * Abstract Parcelable option of a field, holding a title, a value, an icon, a display condition
 * and a sub-field. create hands all five arguments, in the same order, to
 * AutoValue_FormFieldOption.
 */
package com.jaldevan.balthazar.android.core.model.form;

import android.os.Parcelable;

import com.jaldevan.balthazar.android.core.model.content.ContentChild;

public abstract class FormFieldOption implements Parcelable {
  public abstract String title();
  public abstract String value();
  public abstract ContentChild iconMedia();
  public abstract FormDisplayCondition displayCondition();
  public abstract FormSubField subField();

  public static FormFieldOption create(String title, String value, ContentChild iconMedia, FormDisplayCondition displayCondition, FormSubField subField) {
    return new AutoValue_FormFieldOption(title, value, iconMedia, displayCondition, subField);
  }
}
