/*
 * Builds a horizontal button from an inflated layout that holds an icon and an auto-resizing
 * title, adds fixed padding and, on API 23 and up, a rounded foreground. The icon, the icon
 * background tint and the title resource come from the ButtonAttributes styleable. Without
 * attributes the icon is empty, the tint is the theme main colour and the title is resolved for
 * resource id 0. The public setters replace the title or icon afterwards by looking up the child
 * views again.
 */
package com.jaldevan.balthazar.android.ui.core.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.lb.auto_fit_textview.AutoResizeTextView
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.I18NHelper

import timber.log.Timber

class ButtonWithLeftIconView : LinearLayout {

    constructor(context: Context) : super(context) {
        init(context, null, -1)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, -1)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Clears any existing children first so the inflated layout is the only content.
        removeAllViews()
        orientation = LinearLayout.HORIZONTAL

        LayoutInflater.from(context).inflate(R.layout.view_button_and_left_icon, this, true)

        // The foreground setter on View needs API 23, so older versions skip the rounded
        // foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            foreground = ContextCompat.getDrawable(context, R.drawable.button_foreground_radius_8dp)
        }

        val verticalPadding = resources.getDimensionPixelSize(R.dimen.spacing_small)
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.spacing_card_horizontal_half)
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)

        // This is the default tint; index 1 of the styleable overrides it when the attributes
        // supply a colour.
        var backgroundColor = AppThemeManager.getMainColor()
        try {
            var titleStringResId = 0
            var icon: Drawable? = null

            attrs?.run {
                // Indexes 0, 1 and 2 follow the order of the ButtonAttributes entries, and a
                // missing title resolves to 0.
                val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonAttributes, defStyleAttr, 0)
                icon = typedArray.getDrawable(0)
                backgroundColor = typedArray.getColor(1, backgroundColor)
                titleStringResId = typedArray.getResourceId(2, 0)
                typedArray.recycle()
            }

            findViewById<ImageView>(R.id.icon).setImageDrawable(icon)
            findViewById<ImageView>(R.id.icon).backgroundTintList = ColorStateList.valueOf(backgroundColor)

            // The title goes through I18NHelper rather than the raw resource, even when the id is
            // 0.
            findViewById<AutoResizeTextView>(R.id.txt_title).text = I18NHelper.getStringLabel(context, titleStringResId)

        } catch (e: Exception) {
            // On any failure the inflated layout stays in place with whatever parts were already
            // set.
            Timber.e("Error initializing ButtonWithLeftIconView")
        }
    }

    fun setTitle(textString: String?) {
        // A null title becomes an empty string.
        findViewById<AutoResizeTextView>(R.id.txt_title).text = textString ?: ""
    }

    fun setTitle(@StringRes textResId: Int) {
        // Sets the resource directly, bypassing the I18NHelper lookup used during construction.
        findViewById<AutoResizeTextView>(R.id.txt_title).setText(textResId)
    }

    fun setIcon(@DrawableRes iconResId: Int) {
        findViewById<ImageView>(R.id.icon).setImageResource(iconResId)
    }
}
