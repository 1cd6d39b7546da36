package com.jaldevan.balthazar.android.core.model.form;

import android.os.Parcelable;

import java.util.List;

public abstract class FormStep implements Parcelable {

  private int stepIndex;

  public static ClassLoader getFormStepClassLoader() {
    return AutoValue_FormStep.class.getClassLoader();
  }

  public abstract String name();
  public abstract String title();
  public abstract List<FormField> fieldList();
  public abstract boolean locked();

  public static FormStep create(String name, String title, List<FormField> fieldList, boolean locked) {
    FormStep formStep = new AutoValue_FormStep(name, title, fieldList, locked);
    // Syncs isReallyLocked with locked, because the field initializer ran too early to read it.
    formStep.setReallyLocked(locked);
    return formStep;
  }

  public int getStepIndex() {
    return stepIndex;
  }

  public void setStepIndex(int stepIndex) {
    this.stepIndex = stepIndex;
  }

  /**
   * This initializer runs before the subclass constructor assigns locked, so it cannot see the
   * real value; until setReallyLocked() is called, isReallyLocked() falls back to locked().
   */
  private boolean isReallyLocked = locked();
  private boolean reallyLockedSet;

  public boolean isReallyLocked() {
    return reallyLockedSet ? isReallyLocked : locked();
  }

  public void setReallyLocked(boolean reallyLocked) {
    isReallyLocked = reallyLocked;
    reallyLockedSet = true;
  }
}
