/*
 * Material text input whose background tint, which colours its underline, is AppThemeManager's
 * colour state list. Each constructor applies it once, so the colour can differ with states such
 * as focus.
 */
package com.jaldevan.balthazar.android.ui.core.views.theme

import android.content.Context
import android.util.AttributeSet

import androidx.core.view.ViewCompat

import com.google.android.material.textfield.TextInputEditText
import com.jaldevan.balthazar.android.utils.AppThemeManager

/**
 * Text input whose underline follows the theme main colour.
 */
class ThemedTextInputEditText : TextInputEditText {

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
        // ViewCompat applies the tint on older API levels too, where View has no
        // setBackgroundTintList.
        ViewCompat.setBackgroundTintList(this, AppThemeManager.getMainColorStateList())
    }
}
