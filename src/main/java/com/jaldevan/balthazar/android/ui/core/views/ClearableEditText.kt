package com.jaldevan.balthazar.android.ui.core.views

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.res.ResourcesCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.utils.UIUtils

/**
 * EditText that shows a clear button at the end side while it holds text and empties the field
 * when that button is tapped.
 */
class ClearableEditText : AppCompatEditText {

    private var required: Boolean = false
    private var drawableEnd: Drawable? = null
    private var bounds: Rect? = null

    var drawableClear = 0
    /**
     * Read once at construction, so a later layout direction change does not move the clear
     * button.
     */
    private var leftToRight = true

    // use this constructor if you're
    // instantiating it in java
    constructor(context: Context) : super(context) {
        init(null)
    }

    // this constructor is used when
    // the class is called from xml
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    private fun isLeftToRight(): Boolean {
        return resources.configuration.layoutDirection != LAYOUT_DIRECTION_RTL
    }

    private fun init(attrs: AttributeSet?) {

        // Drawable for the clear button icon
        drawableClear = R.drawable.ic_close_white_24dp

        // the clear button goes on the left for RTL users and on the right for LTR users
        leftToRight = isLeftToRight()

        typeface = ResourcesCompat.getFont(context, R.font.avenir_roman)

        paintFlags = paintFlags or Paint.SUBPIXEL_TEXT_FLAG

        // Sets the initial clear button state for any text already present before the watcher is
        // added.
        showPasswordVisibilityIndicator(!TextUtils.isEmpty(text))

        // if text changes, then add/remove the clear button
        addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                showPasswordVisibilityIndicator(s.isNotEmpty())
            }
        })
    }

    /**
     * Only a non-null end drawable replaces the remembered one, so clearing all drawables keeps
     * the last clear icon for hit testing.
     */
    override fun setCompoundDrawables(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        // remember the drawable on the end side of the current layout direction
        if (leftToRight && right != null) {
            drawableEnd = right
        } else if (!leftToRight && left != null) {
            drawableEnd = left
        }
        super.setCompoundDrawables(left, top, right, bottom)
    }

    // on ACTION_UP over the clear button (with an enlarged touch area), clear the text
    override fun onTouchEvent(event: MotionEvent): Boolean {

        if (event.action == MotionEvent.ACTION_UP) {

            drawableEnd?.let {
                bounds = Rect(it.bounds)
                // Widens the hit area by 40dp on each side; for example a 24dp icon gives a touch
                // zone 104dp wide measured from the view edge.
                bounds!!.left -= UIUtils.dpToPx(context, 40)
                bounds!!.right += UIUtils.dpToPx(context, 40)

                val x = event.x.toInt()
                // width and 0 are this view's own edges in touch coordinates, so the zone is
                // measured inward from the end edge of the field.
                if (leftToRight && x >= width - bounds!!.width()) {
                    setText("")
                    // Turning the tap into a cancel stops the EditText from also moving the cursor
                    // or opening a selection.
                    event.action = MotionEvent.ACTION_CANCEL
                } else if (!leftToRight && x <= bounds!!.width()) {
                    setText("")
                    event.action = MotionEvent.ACTION_CANCEL
                }
            }
        }

        return super.onTouchEvent(event)
    }

    // show or hide the clear button icon
    private fun showPasswordVisibilityIndicator(show: Boolean) {
        if (show) {
            // Places the clear icon on the right for left-to-right layouts and on the left
            // otherwise.
            setCompoundDrawablesWithIntrinsicBounds(if (leftToRight) 0 else drawableClear, 0, if (leftToRight) drawableClear else 0, 0)
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

}
