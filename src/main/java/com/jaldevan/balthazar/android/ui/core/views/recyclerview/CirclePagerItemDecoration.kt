/*
 * Item decoration that reserves a strip under each item and draws one dot per adapter item,
 * centred along the list's bottom. The active dot comes from the LinearLayoutManager's first
 * visible item and how far it has scrolled out.
 */
package com.jaldevan.balthazar.android.ui.core.views.recyclerview

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Page dots under a horizontal, one page per screen list: the dot of the page most in view takes
 * the active colour.
 */
class CirclePagerItemDecoration(private val activeColor: Int, private val inactiveColor: Int) : RecyclerView.ItemDecoration() {

    /**
     * Uses the system display density, so the sizes below come out as 3, 8 and 16 dp.
     */
    private val density = Resources.getSystem().displayMetrics.density
    private val radius = 3 * density
    private val spacing = 8 * density
    private val indicatorHeight = (16 * density).toInt()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Each item gets the strip below it, so the dots drawn over it do not cover content.
        outRect.bottom = indicatorHeight
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val itemCount = parent.adapter?.itemCount ?: 0
        // An empty or single-item list shows no dots.
        if (itemCount < 2) {
            return
        }
        // Dots are 8 dp apart centre to centre. Five items span 4 * 8 = 32 dp, starting 16 dp left
        // of the middle.
        val width = (itemCount - 1) * spacing
        val startX = (parent.width - width) / 2f
        // The dots are centred in the reserved strip, measured up from the list's bottom edge.
        val y = parent.height - indicatorHeight / 2f
        val activePosition = findActivePosition(parent)
        for (i in 0 until itemCount) {
            paint.color = if (i == activePosition) activeColor else inactiveColor
            canvas.drawCircle(startX + i * spacing, y, radius, paint)
        }
    }

    /**
     * The first visible page, or the next one once it shows more than half.
     */
    private fun findActivePosition(parent: RecyclerView): Int {
        // Other layout managers give NO_POSITION, which matches no index, so every dot is
        // inactive.
        val layoutManager = parent.layoutManager as? LinearLayoutManager ?: return RecyclerView.NO_POSITION
        val first = layoutManager.findFirstVisibleItemPosition()
        val firstView = layoutManager.findViewByPosition(first) ?: return first
        // A right edge short of half the width means more than half has scrolled off. With width
        // 1000 and right 400, the next page is active.
        return if (firstView.right < firstView.width / 2) first + 1 else first
    }
}
