// Stand-in for MPAndroidChart 3.1: colour helpers.
package com.github.mikephil.charting.utils;

public final class ColorTemplate {
    private ColorTemplate() {}

    public static int colorWithAlpha(int color, int alpha) { return (color & 0x00ffffff) | ((alpha & 0xff) << 24); }
}
