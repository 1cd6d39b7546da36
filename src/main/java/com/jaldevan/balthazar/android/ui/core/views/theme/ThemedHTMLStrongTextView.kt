/*
 * A text view that tints its compound drawables with the theme's main color. On every setText
 * call, it wraps each strong tag in a font tag carrying that color and then parses the string as
 * legacy-mode HTML, so bold passages are drawn in the theme color.
 */
package com.jaldevan.balthazar.android.ui.core.views.theme

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.core.widget.TextViewCompat

import com.jaldevan.balthazar.android.utils.AppThemeManager

open class ThemedHTMLStrongTextView : AppCompatTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    init {
        initView()
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        // toString() drops any spans already on the incoming text, so only markup written in the
        // string itself survives the re-parse.
        val formattedText = text.toString()
                .replace("<strong>", "<font color=\"${AppThemeManager.getMainColor()}\"><strong>")
                .replace("</strong>", "</strong></font>")
        super.setText(HtmlCompat.fromHtml(formattedText, HtmlCompat.FROM_HTML_MODE_LEGACY), type)
    }

    /**
     * Private methods
     */

    private fun initView() {
        // This runs once at construction, so changing the theme afterwards does not re-tint
        // existing views.
        TextViewCompat.setCompoundDrawableTintList(this, AppThemeManager.getMainColorStateList())
    }
}
