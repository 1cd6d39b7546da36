/*
 * A plain View whose measurement caps AT_MOST sizes at its suggested minimum rather than filling
 * the spec.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.util.AttributeSet
import android.view.View

internal class Sep constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) :
    View(context, attrs, defStyleAttr, defStyleRes) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w: Int = getDefaultSize2(suggestedMinimumWidth, widthMeasureSpec)
        val h: Int = getDefaultSize2(suggestedMinimumHeight, heightMeasureSpec)
        setMeasuredDimension(w, h)
    }

    companion object {
        /**
         * For example, with a minimum of 1 under AT_MOST 500, the result is 1. View.getDefaultSize
         * would return 500. EXACTLY uses the spec size, and UNSPECIFIED keeps the given size.
         */
        fun getDefaultSize2(size: Int, measureSpec: Int): Int {
            var result = size
            val specMode: Int = MeasureSpec.getMode(measureSpec)
            val specSize: Int = MeasureSpec.getSize(measureSpec)
            when (specMode) {
                MeasureSpec.AT_MOST -> result = Math.min(size, specSize)
                MeasureSpec.EXACTLY -> result = specSize
            }
            return result
        }
    }
}
