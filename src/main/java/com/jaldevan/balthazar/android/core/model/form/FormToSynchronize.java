/*
 * Abstract value pairing a form id and type with a map of values and a creation date. It is built
 * through two create overloads.
 */
package com.jaldevan.balthazar.android.core.model.form;

import java.util.Date;
import java.util.Map;

public abstract class FormToSynchronize {

  public abstract String formId();
  public abstract Map<String, Object> formValues();

  public abstract FormType formType();

  public abstract Date createdAt();

  /**
   * This overload leaves createdAt null. The other overload passes the caller's date through.
   */
  public static FormToSynchronize create(String formId, FormType formType, Map<String, Object> formValues) {
    return new AutoValue_FormToSynchronize(formId, formType, formValues, null);
  }

  public static FormToSynchronize create(String formId, FormType formType, Map<String, Object> formValues, Date createdAt) {
    return new AutoValue_FormToSynchronize(formId, formType, formValues, createdAt);
  }

}
