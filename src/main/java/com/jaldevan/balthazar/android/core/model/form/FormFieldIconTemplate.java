package com.jaldevan.balthazar.android.core.model.form;

import android.text.TextUtils;

/**
 * How the icons of a field's options are drawn. Missing or unknown values give DEFAULT.
 */
public enum FormFieldIconTemplate {
  DEFAULT("default");

  private final String apiValue;

  FormFieldIconTemplate(String apiValue) {
    this.apiValue = apiValue;
  }

  public String apiValue() {
    return apiValue;
  }

  public static FormFieldIconTemplate fromApiValue(String apiValue) {
    // Null and empty skip the loop. Matching is case sensitive, so "Default" also ends in the
    // DEFAULT fallback.
    if (!TextUtils.isEmpty(apiValue)) {
      for (FormFieldIconTemplate template : values()) {
        if (apiValue.equals(template.apiValue)) {
          return template;
        }
      }
    }
    return DEFAULT;
  }
}
