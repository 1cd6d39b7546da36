/*
 * Reserves space in getItemOffsets and paints the divider drawable there in onDraw, both by the
 * same rule. There is a divider under every row but the last, one above row 0 with
 * clampToStartBound, and one under the last row with clampToEndBound. The divider's height is the
 * drawable's intrinsic height; a null drawable reserves and draws nothing.
 */
package com.jaldevan.balthazar.android.ui.core.views.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the divider between the rows of a vertical list; the clamp flags add one above the first
 * row and one below the last.
 */
class DividerItemDecoration(
    private val divider: Drawable?,
    private val clampToStartBound: Boolean,
    private val clampToEndBound: Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * Resolves the drawable with the context's theme, then delegates to the primary constructor.
     */
    constructor(context: Context, @DrawableRes dividerRes: Int, clampToStartBound: Boolean, clampToEndBound: Boolean) :
            this(ContextCompat.getDrawable(context, dividerRes), clampToStartBound, clampToEndBound)

    /**
     * A negative intrinsic height, such as -1 from a drawable without one, becomes 0, so that
     * divider takes no space.
     */
    private val dividerHeight: Int
        get() = divider?.intrinsicHeight?.coerceAtLeast(0) ?: 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views with no adapter position, such as ones being removed, get no offset.
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // The space above row 0 is reserved only when clamping to the start.
        if (position == 0 && clampToStartBound) {
            outRect.top = dividerHeight
        }
        // itemCount is the count during this layout. With 5 items, rows 0 to 3 get space below;
        // row 4 gets it only with clampToEndBound.
        if (position < state.itemCount - 1 || clampToEndBound) {
            outRect.bottom = dividerHeight
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Without a drawable nothing is drawn, matching the zero offsets.
        val divider = divider ?: return
        val left = parent.paddingLeft
        // Dividers span the width inside the horizontal padding.
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) {
                continue
            }
            // Edges are measured outside the margins, so the divider lands in the offset space
            // getItemOffsets added.
            val bottom = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            if (position == 0 && clampToStartBound) {
                val top = child.top - (child.layoutParams as RecyclerView.LayoutParams).topMargin
                // The top divider fills the reserved space above row 0, ending at its top margin
                // edge.
                divider.setBounds(left, top - dividerHeight, right, top)
                divider.draw(canvas)
            }
            // The same condition as in getItemOffsets, so a divider is drawn only where space was
            // reserved.
            if (position < state.itemCount - 1 || clampToEndBound) {
                divider.setBounds(left, bottom, right, bottom + dividerHeight)
                divider.draw(canvas)
            }
        }
    }
}
