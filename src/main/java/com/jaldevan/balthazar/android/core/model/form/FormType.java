package com.jaldevan.balthazar.android.core.model.form;

/**
 * Kind of a form waiting to be sent. Stored by name, so constants must not be renamed.
 */
public enum FormType {
  /**
   * Removing a constant leaves forms stored under its name unreadable.
   */
  PROFILING,
  LEAD_SPONSOR,
  LEAD_SPONSOR_APPOINTMENTS
}
