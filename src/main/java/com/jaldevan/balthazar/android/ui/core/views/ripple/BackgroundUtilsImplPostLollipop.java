package com.jaldevan.balthazar.android.ui.core.views.ripple;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

/**
 * Background Utils implementation for API 21 and above
 */
final class BackgroundUtilsImplPostLollipop {

    /**
     * Static helpers only; no instances.
     */
    private BackgroundUtilsImplPostLollipop() {}

    /**
     * Get a ripple drawable
     *
     * @param backgroundColor the background color
     * @param rippleColor       the ripple color when pressed, focused or activated
     * @param maskColor       the ripple color in the default state
     * @return the Ripple drawable
     */
    private static RippleDrawable getPressedColorRippleDrawable(int backgroundColor, int rippleColor, int maskColor) {
        // The third argument is the ripple mask: only its opaque area limits where the ripple
        // draws, so Color.WHITE keeps the ripple inside the drawable bounds; the white itself is
        // never shown.
        return new RippleDrawable(getPressedColorSelector(maskColor, rippleColor),getColorDrawableFromColor(backgroundColor),new ColorDrawable(Color.WHITE));
    }

    // returns Android L ripple selector
    private static ColorStateList getPressedColorSelector(int maskColor, int overlayColor) {
        // ColorStateList picks the first row whose states all match, so the empty row must stay
        // last as the default; moving it earlier would hide the pressed, focused and activated
        // colours.
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_activated},
                        new int[]{}
                },
                new int[]{
                        overlayColor,
                        overlayColor,
                        overlayColor,
                        maskColor
                }
        );
    }

    private static ColorDrawable getColorDrawableFromColor(int color) {
        return new ColorDrawable(color);
    }

    /**
     * Get this view background
     *
     * @param backgroundColor the background color of the view
     * @param rippleColor       the accent color
     * @param maskColor       the ripple color in the default state
     * @return the background
     */
    static Drawable getBackground(int backgroundColor, int rippleColor, int maskColor) {
        return getPressedColorRippleDrawable(backgroundColor, rippleColor, maskColor);
    }

}
