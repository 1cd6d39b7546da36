package com.jaldevan.balthazar.android.utils;

/**
 * Flavor values of this build (appConcoursTests). The defaults of BaseFlavorUtils are this
 * flavor's, so nothing is hidden here.
 */
public class FlavorUtils extends BaseFlavorUtils {
}
