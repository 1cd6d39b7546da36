/*
 * Lists the kinds of form field, each paired with the string that names it in API data.
 * fromApiValue maps such a string back to its constant.
 */
package com.jaldevan.balthazar.android.core.model.form;

import com.jaldevan.balthazar.android.core.utils.TextUtils;

public enum FormFieldType {

  TEXT("text"),
  TEXT_NUMBER("number"),
  SECURE_TEXT("password"),
  STATIC_TEXT("staticText"),
  EMAIL("email"),
  PHONE("phone"),
  DATE("date"),
  SELECT("select"),
  CHECKBOX("boolean"),
  IMAGE("clickableImage"),
  IMAGE_SMALL("clickableImageSmall"),
  HIDDEN("hidden");

  private final String apiValue;

  FormFieldType(String apiValue) {
    this.apiValue = apiValue;
  }

  public String apiValue() {
    return apiValue;
  }

  /**
   * Input that TextUtils.isEmpty accepts, or input that matches no constant, yields TEXT. Matching
   * uses exact equals, so "number" gives TEXT_NUMBER while "Number" gives TEXT.
   */
  public static FormFieldType fromApiValue(String apiValue) {
    if (TextUtils.isEmpty(apiValue)) {
      return TEXT;
    }
    FormFieldType[] allValues = values();
    for (FormFieldType type : allValues) {
      if (apiValue.equals(type.apiValue)) {
        return type;
      }
    }
    return TEXT;
  }

}
