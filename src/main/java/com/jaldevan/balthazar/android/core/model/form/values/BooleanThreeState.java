package com.jaldevan.balthazar.android.core.model.form.values;

/**
 * A yes/no answer that can also be not known yet. Stored by name, so constants must not be renamed.
 */
public enum BooleanThreeState {
    TRUE,
    FALSE,
    /**
     * An answer not given yet, kept apart from FALSE.
     */
    UNKNOWN
}
