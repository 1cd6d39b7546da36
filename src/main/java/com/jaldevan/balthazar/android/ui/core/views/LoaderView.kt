/*
 * Builds a loader from a rotating themed image and an optional circular progress bar. init reads
 * two styleable booleans and inflates view_loader into this view. It then hides or tints the
 * progress bar and tints the image. The rotation starts each time the view is attached to a
 * window.
 */
package com.jaldevan.balthazar.android.ui.core.views

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.utils.AppThemeManager

class LoaderView : ConstraintLayout {

    private lateinit var image: View

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Both options default to true when there are no attributes or an attribute is missing.
        var showProgress = true
        var areColorsPrimary = true
        attrs?.run {
            val typedArray = context?.obtainStyledAttributes(this, R.styleable.LoaderView)
            // index 0: show circular progress, index 1: use app theme colors
            showProgress = typedArray?.getBoolean(0, true) ?: true
            areColorsPrimary = typedArray?.getBoolean(1, true) ?: true

            typedArray?.recycle()
        }

        LayoutInflater.from(context).inflate(R.layout.view_loader, this, true)

        image = findViewById(R.id.image)
        val progress = findViewById<ProgressBar>(R.id.progress_circular)

        if (!showProgress) {
            progress.visibility = View.GONE
        }

        // Only a layered indeterminate drawable is tinted. Layer 0 gets the semi-transparent main
        // color and layer 1 the full main color, so the drawable needs at least two layers.
        if (progress.indeterminateDrawable is LayerDrawable) {
            val progressDrawable = progress.indeterminateDrawable as LayerDrawable
            DrawableCompat.setTint( progressDrawable.getDrawable(0), AppThemeManager.getSemiTransparentMainColor())
            val progressIndeterminateDrawable = progress.indeterminateDrawable as LayerDrawable
            DrawableCompat.setTint( progressIndeterminateDrawable.getDrawable(1), AppThemeManager.getMainColor())
        }

        // The layout's R.id.image must be an ImageView, since it is cast here. Non-primary mode
        // tints it white.
        if (!areColorsPrimary) {
            ImageViewCompat.setImageTintList(image as ImageView, ColorStateList.valueOf(Color.WHITE))
        } else {
            ImageViewCompat.setImageTintList(image as ImageView, AppThemeManager.getMainColorStateList())
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animateImage()
    }

    private fun animateImage() {
        // 1440 degrees is four full turns about the vertical axis in 3000 ms. Because that is a
        // multiple of 360, the restart at 0 shows no jump. The accelerate interpolator makes each
        // cycle start slow and end fast.
        val animator = ObjectAnimator.ofFloat(image, "rotationY", 0f, 1440f)
        animator.duration = 3000
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.RESTART
        animator.interpolator = AccelerateInterpolator()
        animator.start()
    }
}
