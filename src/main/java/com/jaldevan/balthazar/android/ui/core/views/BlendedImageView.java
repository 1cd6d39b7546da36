/*
 * Tints the image the view shows by multiplying its pixels with one color, so white areas take
 * that color and black stays black. The color comes from the app color resource when the view is
 * built in code, or from its styleable attribute when inflated from XML. Each constructor then
 * applies it through updateColorFilter, and setBlendedColor replaces the color later and reapplies
 * it.
 */
package com.jaldevan.balthazar.android.ui.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.jaldevan.balthazar.android.R;

public class BlendedImageView extends ImageView {

    private static final int DEFAULT_BLENDED_COLOR = R.color.colorApp;

    private int blendedColor;

    public BlendedImageView(Context context) {

        super(context);

        blendedColor = ContextCompat.getColor(context, DEFAULT_BLENDED_COLOR);
        initView(context);
    }

    public BlendedImageView(Context context, AttributeSet attrs) {

        super(context, attrs);

        readAttributes(attrs);
        initView(context);
    }

    public BlendedImageView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        readAttributes(attrs);
        initView(context);
    }

    public BlendedImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);

        readAttributes(attrs);
        initView(context);
    }

    private void readAttributes(AttributeSet attrs) {

        TypedArray appearance = getContext().obtainStyledAttributes(attrs, R.styleable.BlendedImageView);
        // Reads the first attribute of the BlendedImageView styleable and falls back to the same
        // color the code-only constructor uses. recycle returns the array to the system, so it
        // must not be read after that.
        blendedColor = appearance.getColor(0, ContextCompat.getColor(getContext(), R.color.colorApp));
        appearance.recycle();
    }

    private void initView(Context context) {

        updateColorFilter();
    }

    public void setBlendedColor(@ColorInt int blendedColor) {

        this.blendedColor = blendedColor;
        updateColorFilter();
    }

    private void updateColorFilter() {

        // Clears any earlier filter first, so only the latest blended color is applied.
        clearColorFilter();
        setColorFilter(blendedColor, PorterDuff.Mode.MULTIPLY);
    }
}
