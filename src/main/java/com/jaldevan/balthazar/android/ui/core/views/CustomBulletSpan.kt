/*
 * Draws a filled round bullet in the leading margin of a span and reserves room for it and the
 * gap. Android asks every line for the margin but the bullet is drawn on one line only.
 */
package com.jaldevan.balthazar.android.ui.core.views

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

/**
 * Bullet in the given colour, drawn on the first line of the span, followed by gapWidth pixels.
 */
class CustomBulletSpan(private val gapWidth: Int, private val color: Int) : LeadingMarginSpan {

    /**
     * The margin is the bullet's diameter plus the gap, on every line: with gapWidth 12 it is 2 *
     * 8 + 12 = 28 pixels.
     */
    override fun getLeadingMargin(first: Boolean): Int = 2 * BULLET_RADIUS + gapWidth

    override fun drawLeadingMargin(canvas: Canvas, paint: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
                                   text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?) {
        // Only the line where the span starts gets a bullet. Text that is not Spanned yields null
        // here and draws nothing.
        if ((text as? Spanned)?.getSpanStart(this) != start) {
            return
        }
        // The paint is shared with the text drawing, so its style and colour are saved and put
        // back after the circle.
        val oldStyle = paint.style
        val oldColor = paint.color
        paint.style = Paint.Style.FILL
        paint.color = color
        // dir is +1 for left-to-right text and -1 for right-to-left, so the centre sits one radius
        // inside the margin edge. Vertically it is centred on the line.
        canvas.drawCircle((x + dir * BULLET_RADIUS).toFloat(), (top + bottom) / 2f, BULLET_RADIUS.toFloat(), paint)
        paint.style = oldStyle
        paint.color = oldColor
    }

    companion object {
        private const val BULLET_RADIUS = 8
    }
}
