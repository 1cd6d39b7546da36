package com.jaldevan.balthazar.android.core.model.form;

/**
 * Result of validating one field value: valid or not, and the message to show when not.
 */
public final class FormFieldValidationState {

  private final boolean valid;
  private final String errorMessage;

  private FormFieldValidationState(boolean valid, String errorMessage) {
    this.valid = valid;
    this.errorMessage = errorMessage;
  }

  /**
   * field names the checked field for the caller; only the outcome is kept.
   */
  public static FormFieldValidationState create(FormField field, boolean valid, String errorMessage) {
    return new FormFieldValidationState(valid, errorMessage);
  }

  public boolean isValid() {
    return valid;
  }

  /**
   * Meant for display when isValid is false; nothing here forces it to be null when the value is
   * valid.
   */
  public String errorMessage() {
    return errorMessage;
  }
}
