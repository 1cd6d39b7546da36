package com.jaldevan.balthazar.android.utils;

import android.content.Context;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

/**
 * Turns errors into the message shown to the user.
 */
public final class ErrorUtils {

    private ErrorUtils() {
    }

    /**
     * Network errors and errors without a summary give the generic "service does not answer"
     * message; other errors show their summary.
     */
    public static String getErrorMessage(Context context, Error error) {
        // A null error also gets the generic message. With the constant first in equals, a null
        // error code is just no match.
        if (error == null || Error.ERROR_NETWORK.equals(error.error()) || TextUtils.isEmpty(error.summary())) {
            return context.getString(R.string.common_webserviceError_text);
        }
        return error.summary();
    }
}
