/*
 * A clickable span that does nothing when clicked but draws its text underlined in the theme's
 * main color.
 */
package com.jaldevan.balthazar.android.ui.core.views.theme

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.jaldevan.balthazar.android.utils.AppThemeManager

class ThemedUnderlineSpan : ClickableSpan() {

    override fun onClick(view: View) {}

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = true
        try {
            ds.color = AppThemeManager.getMainColor()
        } catch (e: Exception) {
            ds.color = Color.parseColor("#f66929")
        }

    }
}
