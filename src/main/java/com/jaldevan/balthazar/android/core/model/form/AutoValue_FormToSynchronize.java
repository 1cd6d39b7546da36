/*
 * Immutable holder that pairs a form id and form type with a map of values keyed by string, plus
 * an optional creation date. It provides value equality, hashing and toString over all four.
 * formId and formValues must be non-null, while formType and createdAt may be null. The map and
 * the Date are stored as the references passed in, so later changes made by the caller to either
 * object show through this instance.
 */
package com.jaldevan.balthazar.android.core.model.form;

import java.util.Date;
import java.util.Map;

final class AutoValue_FormToSynchronize extends FormToSynchronize {

  private final String formId;
  private final FormType formType;
  private final Map<String, Object> formValues;
  private final Date createdAt;

  AutoValue_FormToSynchronize(
      String formId,
      FormType formType,
      Map<String, Object> formValues,
      Date createdAt) {
    // formId is checked before formValues, so when both are null the exception names formId.
    if (formId == null) {
      throw new NullPointerException("Null formId");
    }
    this.formId = formId;
    this.formType = formType;
    if (formValues == null) {
      throw new NullPointerException("Null formValues");
    }
    this.formValues = formValues;
    this.createdAt = createdAt;
  }

  @Override
  public String formId() {
    return formId;
  }

  @Override
  public FormType formType() {
    return formType;
  }

  @Override
  public Map<String, Object> formValues() {
    return formValues;
  }

  @Override
  public Date createdAt() {
    return createdAt;
  }

  @Override
  public String toString() {
    return "FormToSynchronize{"
        + "formId=" + formId + ", "
        + "formType=" + formType + ", "
        + "formValues=" + formValues + ", "
        + "createdAt=" + createdAt
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality uses Map.equals for the values, so entry order does not matter and each value is
    // compared with its own equals. Date.equals compares millisecond times, and a null date equals
    // only a null date.
    if (o instanceof FormToSynchronize) {
      FormToSynchronize that = (FormToSynchronize) o;
      return (this.formId.equals(that.formId()))
           && ((this.formType == null) ? (that.formType() == null) : this.formType.equals(that.formType()))
           && (this.formValues.equals(that.formValues()))
           && ((this.createdAt == null) ? (that.createdAt() == null) : this.createdAt.equals(that.createdAt()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in the next property. A null formType or createdAt
    // adds 0, and the map adds Map.hashCode, which is the sum of its entry hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= formId.hashCode();
    h$ *= 1000003;
    h$ ^= (formType == null) ? 0 : formType.hashCode();
    h$ *= 1000003;
    h$ ^= formValues.hashCode();
    h$ *= 1000003;
    h$ ^= (createdAt == null) ? 0 : createdAt.hashCode();
    return h$;
  }

}
