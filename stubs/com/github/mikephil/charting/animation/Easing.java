// Stand-in for MPAndroidChart 3.1: animation easing functions.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Only Linear exists here, unlike the library's full set.
 */
public final class Easing {
    public interface EasingFunction extends TimeInterpolator {}

    public static final EasingFunction Linear = input -> input;

    private Easing() {}
}
