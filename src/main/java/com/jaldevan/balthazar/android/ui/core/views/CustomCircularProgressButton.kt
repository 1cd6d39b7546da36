/*
 * Wraps the loading-button library's circular progress button with app styling and guarded
 * animation calls. Each constructor runs init, which sets the font, spinner color and corner
 * radius. setEnabled swaps the background between a theme-tinted drawable and a grey one.
 * startProgress begins the loading morph, stopProgressAsChecked or resetState ends it, and release
 * calls dispose; each of these library calls, and drawing itself, is wrapped so that an exception
 * is logged instead of crashing.
 */
package com.jaldevan.balthazar.android.ui.core.views

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.utils.AppThemeManager

import timber.log.Timber

class CustomCircularProgressButton : CircularProgressButton {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    fun init() {
        transformationMethod = null // disable capitalize

        // stateListAnimator exists only from API 21 onward; clearing it removes the state-driven
        // animator the theme would apply.
        if (Build.VERSION.SDK_INT >= 21) {
            stateListAnimator = null
        }
        typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)

        setSpinningBarColor(Color.WHITE)
        // Initial and final corners get the same radius, so the corner does not change while the
        // button morphs.
        setInitialCorner(resources.getDimensionPixelSize(R.dimen.radius_button))
        setFinalCorner(resources.getDimensionPixelSize(R.dimen.radius_button))
    }

    /**
     * Enabled buttons get the orange rounded drawable tinted with the theme main color, which is
     * read again on each call. Disabled buttons get the grey rounded resource. If the drawable
     * can't be loaded, the previous background stays.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (enabled) {
            val drawable = ContextCompat.getDrawable(context, R.drawable.orange_radius_22dp)
            drawable?.let {
                DrawableCompat.setTint(
                    drawable, AppThemeManager.getMainColor()
                )
                background = it
            }
        } else {
            setBackgroundResource(R.drawable.pinkish_grey_radius_22dp)
        }
    }

    fun startProgress() {
        try {
            startAnimation()
        } catch (e: Exception) {
            Timber.e("Could not startAnimation()")
        }

    }

    fun stopProgressAsChecked(isSuccessful: Boolean) {
        try {
            // Success finishes with the orange fill and the check bitmap; failure reverts to the
            // plain button.
            if (isSuccessful) {
                val color = ContextCompat.getColor(context, R.color.orange_app)
                val icon = BitmapFactory.decodeResource(resources, R.drawable.ic_check_white_18dp)
                doneLoadingAnimation(
                    color,
                    icon
                )
            } else {
                revertAnimation()
            }
        } catch (e: Exception) {
            Timber.e("Could not stop animation")
        }
    }

    fun resetState() {
        try {
            revertAnimation()
        } catch (e: Exception) {
            Timber.e("Could not revertAnimation()")
        }
    }

    fun release() {
        try {
            dispose()
        } catch (e: Exception) {
            Timber.e("Could not dispose()")
        }
    }

    /**
     * Errors thrown by the library while drawing are logged, and that frame's drawing stops there.
     */
    override fun onDraw(canvas: Canvas) {
        try {
            super.onDraw(canvas)
        } catch (e: Exception) {
            Timber.e("Error drawing")
        }
    }
}
