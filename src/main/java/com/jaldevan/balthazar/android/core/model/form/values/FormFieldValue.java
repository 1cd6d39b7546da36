package com.jaldevan.balthazar.android.core.model.form.values;

import java.io.Serializable;

/**
 * Typed value entered in (or known for) a form field. Serializable, because a form is parcelled
 * with the member values of its fields.
 */
public abstract class FormFieldValue<T> implements Serializable {

    /**
     * T must itself be serializable, or serializing the value fails at run time.
     */
    private final T value;

    protected FormFieldValue(T value) {
        this.value = value;
    }

    public T value() {
        return value;
    }
}
