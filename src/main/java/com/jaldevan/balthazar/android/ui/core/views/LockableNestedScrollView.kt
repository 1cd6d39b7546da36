/*
 * Provides a NestedScrollView whose touch scrolling can be switched off at run time through one
 * flag, which starts enabled.
 */
package com.jaldevan.balthazar.android.ui.core.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.widget.NestedScrollView

/**
 * Class for handling scroll enable or disable
 */
class LockableNestedScrollView : NestedScrollView {
    private var scrollable: Boolean = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When the flag is off, both overrides return false without calling super, so the view
        // neither scrolls nor intercepts its children's touches. Scrolling from code does not read
        // the flag.
        return scrollable && super.onTouchEvent(event)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return scrollable && super.onInterceptTouchEvent(event)
    }

    /**
     * Enable or disable scrolling for NestedScrollView
     * @param enabled Boolean
     */
    fun setScrollingEnabled(enabled: Boolean) {
        scrollable = enabled
    }
}
