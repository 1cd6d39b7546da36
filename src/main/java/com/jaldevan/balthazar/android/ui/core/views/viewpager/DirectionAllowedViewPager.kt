/*
 * ViewPager with a swipe switch: under NONE both touch hooks return false before the base class
 * sees the event. Swipes then neither start nor scroll, while setCurrentItem still changes pages.
 * ALL passes every event through.
 */
package com.jaldevan.balthazar.android.ui.core.views.viewpager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * View pager whose swipes can be turned off, leaving page changes to the code.
 */
class DirectionAllowedViewPager : ViewPager {

    enum class SwipeDirection {
        ALL, NONE
    }

    /**
     * Swipes are allowed until setAllowedSwipeDirection is called.
     */
    private var allowedSwipeDirection = SwipeDirection.ALL

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setAllowedSwipeDirection(direction: SwipeDirection) {
        allowedSwipeDirection = direction
    }

    /**
     * Returning false leaves touches to the children, so controls inside a page still get clicks.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        allowedSwipeDirection != SwipeDirection.NONE && super.onInterceptTouchEvent(event)

    /**
     * Refusing here too means touches no child takes are not turned into a drag.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean =
        allowedSwipeDirection != SwipeDirection.NONE && super.onTouchEvent(event)
}
