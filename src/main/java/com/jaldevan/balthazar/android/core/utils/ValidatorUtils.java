package com.jaldevan.balthazar.android.core.utils;

import java.util.regex.Pattern;

/**
 * Default checks of form values when the server gives no validation rule.
 */
public final class ValidatorUtils {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private ValidatorUtils() {
    }

    /**
     * Blank strings (spaces only) count as empty.
     */
    public static boolean validateNotEmpty(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static boolean validateEmail(String email) {
        // Spaces around the address are ignored.
        return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
    }
}
