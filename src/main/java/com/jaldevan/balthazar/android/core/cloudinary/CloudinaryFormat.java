/*
 * Pairs each constant with a fixed lowercase name that format() returns unchanged; PNG and JPG
 * hold different names.
 */
package com.jaldevan.balthazar.android.core.cloudinary;

/**
 * Image formats asked from Cloudinary.
 */
public enum CloudinaryFormat {
    PNG("png"),
    JPG("jpg");

    private final String format;

    CloudinaryFormat(String format) {
        this.format = format;
    }

    public String format() {
        return format;
    }
}
