/*
 * Represents a display condition as a required operator plus optional nested conditions, a
 * criteria name and a list of values, so conditions can form a tree through the conditions list.
 * Only operator is checked, with a NullPointerException. The other three are stored as given,
 * nulls included. In equals and hashCode, each nullable value matches only another null.
 */
package com.jaldevan.balthazar.android.core.model.form;

import java.util.List;

abstract class $AutoValue_FormDisplayCondition extends FormDisplayCondition {

  private final ConditionOperator operator;
  /**
   * Children are of this same type, so list equals and hashCode recurse through the whole nested
   * tree.
   */
  private final List<FormDisplayCondition> conditions;
  private final String criteriaName;
  private final List<String> conditionValues;

  $AutoValue_FormDisplayCondition(
      ConditionOperator operator,
      List<FormDisplayCondition> conditions,
      String criteriaName,
      List<String> conditionValues) {
    if (operator == null) {
      throw new NullPointerException("Null operator");
    }
    this.operator = operator;
    this.conditions = conditions;
    this.criteriaName = criteriaName;
    this.conditionValues = conditionValues;
  }

  @Override
  public ConditionOperator operator() {
    return operator;
  }

  @Override
  public List<FormDisplayCondition> conditions() {
    return conditions;
  }

  @Override
  public String criteriaName() {
    return criteriaName;
  }

  @Override
  public List<String> conditionValues() {
    return conditionValues;
  }

  @Override
  public String toString() {
    return "FormDisplayCondition{"
        + "operator=" + operator + ", "
        + "conditions=" + conditions + ", "
        + "criteriaName=" + criteriaName + ", "
        + "conditionValues=" + conditionValues
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof FormDisplayCondition) {
      FormDisplayCondition that = (FormDisplayCondition) o;
      return this.operator.equals(that.operator())
          && (this.conditions == null ? that.conditions() == null : this.conditions.equals(that.conditions()))
          && (this.criteriaName == null ? that.criteriaName() == null : this.criteriaName.equals(that.criteriaName()))
          && (this.conditionValues == null ? that.conditionValues() == null : this.conditionValues.equals(that.conditionValues()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= operator.hashCode();
    h$ *= 1000003;
    // A null list adds 0 after the multiply, while an empty list adds its hash of 1 under the List
    // contract. So null and empty conditions hash differently, and equals also tells them apart.
    h$ ^= (conditions == null) ? 0 : conditions.hashCode();
    h$ *= 1000003;
    h$ ^= (criteriaName == null) ? 0 : criteriaName.hashCode();
    h$ *= 1000003;
    h$ ^= (conditionValues == null) ? 0 : conditionValues.hashCode();
    return h$;
  }

}
