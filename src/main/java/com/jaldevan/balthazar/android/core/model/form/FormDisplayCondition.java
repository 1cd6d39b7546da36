/*
 * A condition takes one of two shapes. A composite applies an operator to nested conditions, and a
 * leaf applies an operator to a criterion name and its accepted values. Each create overload fills
 * one shape and passes null for the other shape's fields.
 */
package com.jaldevan.balthazar.android.core.model.form;

import android.os.Parcelable;

import java.util.List;

public abstract class FormDisplayCondition implements Parcelable {
  public abstract ConditionOperator operator();
  public abstract List<FormDisplayCondition> conditions();
  public abstract String criteriaName();
  public abstract List<String> conditionValues();

  public static FormDisplayCondition create(ConditionOperator operator, List<FormDisplayCondition> conditions) {
    return new AutoValue_FormDisplayCondition(operator, conditions, null, null);
  }

  public static FormDisplayCondition create(ConditionOperator operator, String criteriaName, List<String> conditionValues) {
    return new AutoValue_FormDisplayCondition(operator, null, criteriaName, conditionValues);
  }
}
