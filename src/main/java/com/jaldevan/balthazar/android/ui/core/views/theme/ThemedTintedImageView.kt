/*
 * Image view that sets an image tint list in each constructor. The tint belongs to the view, not a
 * drawable, so any image set later is tinted too.
 */
package com.jaldevan.balthazar.android.ui.core.views.theme

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ImageViewCompat

import com.jaldevan.balthazar.android.utils.AppThemeManager

/**
 * Image view whose drawable, whichever is set later, is tinted with the theme main colour.
 */
class ThemedTintedImageView : AppCompatImageView {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        // ImageViewCompat applies the tint across API levels, and a state list lets it change with
        // states such as pressed.
        ImageViewCompat.setImageTintList(this, AppThemeManager.getMainColorStateList())
    }
}
