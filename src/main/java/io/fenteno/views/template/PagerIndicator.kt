package io.fenteno.views.template

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import io.fenteno.views.px

/**
 * One dot per page of a snapping RecyclerView, centred, the dot of the snapped page in the selected
 * colour; it redraws as the list scrolls.
 */
internal class PagerIndicator(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Computed once, with the system density when the view is made.
     */
    private val dotSize = 6.px
    private var selectedColor = Color.WHITE
    private var unselectedColor = Color.LTGRAY
    private var recyclerView: RecyclerView? = null
    private var snapHelper: SnapHelper? = null
    /**
     * Every scroll step redraws, so the selected dot follows the snapped page while the list
     * moves.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = invalidate()
    }

    fun setSelectedColor(color: Int) {
        selectedColor = color
        invalidate()
    }

    fun setUnselectedColor(color: Int) {
        unselectedColor = color
        invalidate()
    }

    fun setRecyclerView(view: RecyclerView) {
        // Unhooks the previous list so it no longer redraws this view. Setting the same list again
        // still leaves one listener.
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView = view
        view.addOnScrollListener(scrollListener)
        invalidate()
    }

    fun setSnapHelper(helper: SnapHelper) {
        snapHelper = helper
        invalidate()
    }

    /**
     * The adapter position of the snapped page, 0 before anything is laid out.
     */
    fun getCurrentPage(): Int {
        // Also 0 with no snap helper, or when the helper finds no view to snap to.
        val layoutManager = recyclerView?.layoutManager ?: return 0
        val snapView = snapHelper?.findSnapView(layoutManager) ?: return 0
        return layoutManager.getPosition(snapView)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width is what the parent offers. Height defaults to two dots, for example 12 dp.
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(dotSize * 2, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = recyclerView?.adapter?.itemCount ?: 0
        // No adapter or an empty one draws nothing.
        if (count == 0) return
        val current = getCurrentPage()
        // Dots are one dot apart, so the row is (2 * count - 1) dots wide.
        val start = (width - (2 * count - 1) * dotSize) / 2f + dotSize / 2f
        // Example: 3 dots of 16 px in 200 px. The row is 80 wide, so the centres are at 68, 100
        // and 132, with 60 px left on each side.
        for (i in 0 until count) {
            paint.color = if (i == current) selectedColor else unselectedColor
            canvas.drawCircle(start + i * 2 * dotSize, height / 2f, dotSize / 2f, paint)
        }
    }
}
