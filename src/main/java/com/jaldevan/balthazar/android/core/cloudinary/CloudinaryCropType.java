package com.jaldevan.balthazar.android.core.cloudinary;

/**
 * Cloudinary crop modes used by the image transformations.
 */
public enum CloudinaryCropType {
    SCALE("scale"),
    CROP("crop"),
    PAD("pad"),
    FILL("fill");

    /**
     * Mode name as written in the Cloudinary transformation.
     */
    private final String cropType;

    CloudinaryCropType(String cropType) {
        this.cropType = cropType;
    }

    public String cropType() {
        return cropType;
    }
}
