/*
 * Builds a vertical button with an icon above an auto-resizing title, adds padding and, on API 23
 * and up, gives it a rounded foreground. Only the icon and the title resource are read from the
 * ButtonAttributes styleable. At construction the icon background is tinted with the theme main
 * colour and the icon itself white. Afterwards the setters change the title, the icon, or the icon
 * background from a colour string, each time looking up the child views again.
 */
package com.jaldevan.balthazar.android.ui.core.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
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

class ButtonWithTopIconView : LinearLayout {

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
        // Removing existing children means the inflated icon and title are the only content.
        removeAllViews()
        orientation = LinearLayout.VERTICAL

        LayoutInflater.from(context).inflate(R.layout.view_button_and_top_icon, this, true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            foreground = ContextCompat.getDrawable(context, R.drawable.button_foreground_radius_8dp)
        }

        val verticalPadding = resources.getDimensionPixelSize(R.dimen.spacing_small)
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.spacing_card_horizontal_half)
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)

        try {
            var titleStringResId = 0
            var icon: Drawable? = null

            // Index 1 of ButtonAttributes, the colour, is not read here, so the background tint at
            // construction is always the theme main colour.
            attrs?.run {
                val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonAttributes, defStyleAttr, 0)
                icon = typedArray.getDrawable(0)
                titleStringResId = typedArray.getResourceId(2, 0)
                typedArray.recycle()
            }

            findViewById<ImageView>(R.id.icon).setImageDrawable(icon)
            findViewById<ImageView>(R.id.icon).backgroundTintList = ColorStateList.valueOf(AppThemeManager.getMainColor())
            // The white tint recolours the icon drawable itself, separately from its background.
            findViewById<ImageView>(R.id.icon).imageTintList = ColorStateList.valueOf(Color.WHITE)

            // The title is resolved through I18NHelper even when no title attribute was given and
            // the id stays 0.
            findViewById<AutoResizeTextView>(R.id.txt_title).text = I18NHelper.getStringLabel(context, titleStringResId)

        } catch (e: Exception) {
            Timber.e("Error initializing ButtonWithLeftIconView")
        }
    }

    fun setTitle(textString: String?) {
        // A null title becomes an empty string.
        findViewById<AutoResizeTextView>(R.id.txt_title).text = textString ?: ""
    }

    fun setTitle(@StringRes textResId: Int) {
        // Sets the resource directly, without the I18NHelper lookup used during construction.
        findViewById<AutoResizeTextView>(R.id.txt_title).setText(textResId)
    }

    fun setIcon(@DrawableRes iconResId: Int) {
        findViewById<ImageView>(R.id.icon).setImageResource(iconResId)
    }

    fun setIconBackgroundColor(colorCode : String?) {
        try {
            // Color.parseColor accepts forms such as "#RRGGBB". A string it rejects is logged and
            // the current tint is kept.
            findViewById<ImageView>(R.id.icon).backgroundTintList = ColorStateList.valueOf(Color.parseColor(colorCode))
        } catch (e: Exception) {
            Timber.e("Could not change icon background color")
        }
    }
}
