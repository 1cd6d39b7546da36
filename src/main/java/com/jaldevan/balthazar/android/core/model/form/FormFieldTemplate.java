package com.jaldevan.balthazar.android.core.model.form;

import android.text.TextUtils;

/**
 * How a field is laid out. A field always has a template: missing or unknown values give DEFAULT.
 */
public enum FormFieldTemplate {
  DEFAULT("default"),
  WITH_SUBFIELDS("withSubfields"),
  GRID("grid"),
  RGPD("rgpd");

  private final String apiValue;

  FormFieldTemplate(String apiValue) {
    this.apiValue = apiValue;
  }

  public String apiValue() {
    return apiValue;
  }

  public static FormFieldTemplate fromApiValue(String apiValue) {
    // Case sensitive: "withSubfields" gives WITH_SUBFIELDS, but "withsubfields" falls back to
    // DEFAULT.
    if (!TextUtils.isEmpty(apiValue)) {
      for (FormFieldTemplate template : values()) {
        if (apiValue.equals(template.apiValue)) {
          return template;
        }
      }
    }
    return DEFAULT;
  }
}
