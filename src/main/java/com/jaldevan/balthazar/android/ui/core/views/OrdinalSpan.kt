/*
 * Raises spanned text by ratio times the font ascent, in both drawing and measuring.
 */
package com.jaldevan.balthazar.android.ui.core.views

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class OrdinalSpan(
    var ratio: Double = 0.5
) : MetricAffectingSpan() {

    override fun updateDrawState(tp: TextPaint) {
        // Ascent is negative: an ascent of -20 with ratio 0.5 shifts the baseline 10 px up.
        tp.baselineShift += (tp.ascent() * ratio).toInt()
    }

    override fun updateMeasureState(tp: TextPaint) {
        tp.baselineShift += (tp.ascent() * ratio).toInt()
    }
}
