/*
 * Radio button that shows a drawable inline at the start of its text, vertically centered on the
 * text and tinted with the app's main color. init reads the drawable and an optional size from
 * XML, wraps the drawable in a VerticalImageSpan, then re-sets the text so setText can prepend the
 * span. The drawable-state overrides pass this view's states to the drawable, so a stateful
 * drawable can show checked or pressed.
 */
package com.jaldevan.balthazar.android.ui.core.views.theme

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.utils.AppThemeManager

class ThemedCenteredImageRadioButton : AppCompatRadioButton {

    private var drawable: Drawable? = null
    private var drawableWidth: Float = 0F
    private var drawableHeight: Float = 0F
    private var imageSpan: ImageSpan? = null

    constructor(context: Context) : super(context) {
        init(context, null, -1)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, -1)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        if (attrs != null) {
            val attributeArray = context.obtainStyledAttributes(attrs,
                    R.styleable.ThemedCenteredImageRadioButton,
                    defStyleAttr,
                    0)
            // Attributes are read by position in R.styleable.ThemedCenteredImageRadioButton, so
            // these indices must match that styleable's attribute order.
            drawable = attributeArray.getDrawable(2)
            drawableHeight = attributeArray.getDimension(0,
                    0F)
            drawableWidth = attributeArray.getDimension(1,
                    0F)
            attributeArray.recycle()
        }

        drawable?.let {
            imageSpan = VerticalImageSpan(it)
            // Explicit bounds are used only when both dimensions are positive; otherwise the
            // intrinsic size is used, and the span takes its width and height from these bounds.
            if (drawableHeight > 0 && drawableWidth > 0) {
                it.setBounds(
                        0,
                        0,
                        drawableWidth.toInt(),
                        drawableHeight.toInt())
            } else {
                it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
            }
            // Text set during the superclass constructor went through setText while imageSpan was
            // null, so it is reassigned here to gain the image.
            text = text

            it.setTintList(AppThemeManager.getMainColorStateList())
        }
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        val span = imageSpan
        // Text that already starts with this span is passed through unchanged, so setting the
        // displayed text again does not add a second image.
        if (span == null || (text as? Spanned)?.getSpanStart(span) == 0) {
            super.setText(text, type)
            return
        }
        // The first space is replaced by the image and the second separates it from the label, so
        // "Yes" becomes image, space, "Yes".
        val spannableString = SpannableString("  $text").apply {
            setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        super.setText(spannableString, type)
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        drawable?.jumpToCurrentState()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        drawable?.let {
            if (it.setState(drawableState)) {
                invalidateDrawable(it)
            }
        }
    }

    /**
     * Claims the inline drawable, so its invalidateDrawable calls lead to a redraw.
     */
    override fun verifyDrawable(who: Drawable): Boolean {
        return drawable?.let {
            super.verifyDrawable(who) || who == it
        } ?: super.verifyDrawable(who)
    }

    /**
     * Requires a non-null drawable; the !! throws otherwise.
     */
    class VerticalImageSpan(drawable: Drawable?) : ImageSpan(drawable!!) {

        override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int,
                             fontMetricsInt: Paint.FontMetricsInt?): Int {
            val drawable = drawable
            val rect = drawable.bounds
            if (null != fontMetricsInt) {
                val fontMetrics = paint.fontMetricsInt
                val fontHeight = fontMetrics.descent - fontMetrics.ascent
                val drHeight = rect.bottom - rect.top
                val centerY = fontMetrics.ascent + fontHeight / 2
                // Recenters the line metrics on the text's middle. With ascent -30 and descent 10
                // the center is -10, so a 60 px drawable sets ascent and top to -40 and descent
                // and bottom to 20. The returned width is bounds.right, which equals the width
                // because bounds start at 0.
                fontMetricsInt.ascent = centerY - drHeight / 2
                fontMetricsInt.top = fontMetricsInt.ascent
                fontMetricsInt.bottom = centerY + drHeight / 2
                fontMetricsInt.descent = fontMetricsInt.bottom
            }
            return rect.right
        }

        override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float,
                          top: Int, y: Int, bottom: Int, paint: Paint) {
            val b = drawable
            canvas.save()
            val fontMetricsInt = paint.fontMetricsInt
            val fontHeight = fontMetricsInt.descent - fontMetricsInt.ascent
            // Text center relative to baseline y: y 100, descent 10 and a font height of 40 give
            // 90, so a 60 px drawable is drawn from 60.
            val centerY = y + fontMetricsInt.descent - fontHeight / 2
            val drHeight = b.bounds.bottom - b.bounds.top
            val translationY = centerY - drHeight / 2
            canvas.translate(x, translationY.toFloat())
            b.draw(canvas)
            canvas.restore()
        }
    }
}
