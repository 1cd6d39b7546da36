package com.jaldevan.balthazar.android.ui.core.views.recyclerview

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.jaldevan.balthazar.android.utils.UIUtils

/**
 * Spaces the rows of a vertical list by padding dp on each side; the last row gets
 * lastItemBottomPadding dp below it instead, for instance to clear a floating button.
 */
class ListPaddingDecoration @JvmOverloads constructor(
    context: Context,
    padding: Int,
    lastItemBottomPadding: Int = padding
) : RecyclerView.ItemDecoration() {

    /**
     * The arguments are in dp and converted to pixels once, here.
     */
    private val paddingPx = UIUtils.dpToPx(context, padding)
    private val lastItemBottomPaddingPx = UIUtils.dpToPx(context, lastItemBottomPadding)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        outRect.left = paddingPx
        outRect.right = paddingPx
        // Only the first row gets top padding, since each row's bottom padding already separates
        // it from the next. With padding 8 the gaps are 8 dp, not 16.
        outRect.top = if (position == 0) paddingPx else 0
        outRect.bottom = if (position == state.itemCount - 1) lastItemBottomPaddingPx else paddingPx
    }
}
