package com.jaldevan.balthazar.android.core.model.form;

/**
 * How the checks of a display condition are combined.
 */
public enum ConditionOperator {
  AND("and"),
  OR("or");

  private final String apiValue;

  ConditionOperator(String apiValue) {
    this.apiValue = apiValue;
  }

  public String apiValue() {
    return apiValue;
  }

  /**
   * Null or unknown values give null, which makes a condition with nested conditions fail.
   */
  public static ConditionOperator fromApiValue(String apiValue) {
    // Matching ignores case, so "AND", "And" and "and" all give AND; null matches no constant.
    for (ConditionOperator operator : values()) {
      if (operator.apiValue.equalsIgnoreCase(apiValue)) {
        return operator;
      }
    }
    return null;
  }
}
