package com.jaldevan.balthazar.android.ui.core.forms.views.fields;

import android.view.View;

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;

import java.util.List;

/**
 * Fetches the options of a field that gets them from the server.
 */
public interface OnFieldFetchApiCallFocusedListener {

    /**
     * The fetched options, or the failure, are passed back through the callback.
     */
    void onFieldFocused(View view, FormField formField, NetworkCallback<List<FormFieldOption>> callback);

    /**
     * The user gave up after a failed fetch.
     */
    void onFetchOptionsRetryFailed(FormField formField);
}
