package com.jaldevan.balthazar.android.ui.core.views

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Draws and measures the spanned text with the given typeface, such as a font resource.
 */
class CustomTypefaceSpan(private val typeface: Typeface?) : MetricAffectingSpan() {

    override fun updateDrawState(tp: TextPaint) {
        tp.typeface = typeface
    }

    /**
     * Set for both measuring and drawing, so measured widths match the drawn glyphs. A null
     * typeface means the default one.
     */
    override fun updateMeasureState(tp: TextPaint) {
        tp.typeface = typeface
    }
}
