package com.jaldevan.balthazar.android.ui.main.family.code

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.UIUtils

/**
 * View displaying a family code with one edit text per character, either read-only or editable
 */
class FamilyCodeView : LinearLayout, TextWatcher {

    /**
     * Notified from afterTextChanged after every edit in any cell, including the edits setCode
     * makes itself.
     */
    var listener: FamilyCodeViewListener? = null
    /**
     * Kept in the same order as the child views; getCode concatenates the cells in this order.
     */
    private val editTextList = mutableListOf<EditText>()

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
        orientation = HORIZONTAL
    }

    /**
     * Initialize view as editable to enter a code with a given [length]
     */
    fun initAsEditableForLength(length: Int) {
        // Display the edit texts only if no code has been entered yet
        if (getCode().isEmpty()) {
            // Views and list are cleared together so the list always matches the children; a stale
            // entry would still be added into getCode.
            removeAllViews()
            editTextList.clear()

            // Build as many digits as needed
            (0 until length).forEach {
                addDigit(it, length)
            }
        }
    }

    /**
     * Display given [code] in the view
     *
     * @param readOnly true if we don't want to be able to modify the code, false otherwise
     */
    fun setCode(code: String, readOnly: Boolean) {
        removeAllViews()
        editTextList.clear()

        // One cell per character. An empty code leaves no cells, so the listener is never called.
        val digits = code.toCharArray().toList()
        digits.forEachIndexed { index, item ->
            val editText = addDigit(index, digits.size)
            // The cell is already in editTextList when its text is set, so the listener fires
            // while the row is still partial. For "AB", the first setText gives a code length of 1
            // for 1 cell, so onCodeCompleted("A") fires before "B" is added.
            editText.setText(item.toString())
            editText.isEnabled = !readOnly
        }
    }

    private fun addDigit(pos: Int, size: Int): EditText {
        val editText = LayoutInflater.from(context).inflate(R.layout.item_family_code_edittext, this, false) as EditText

        // Set digit in caps
        val filters = mutableListOf(*editText.filters)
        // Appends to the filters from the layout rather than replacing them, so any limit set in
        // XML still applies.
        filters.add(InputFilter.AllCaps())
        editText.filters = filters.toTypedArray()

        // Move focus to the next edit text when one digit is entered
        if (pos < (size - 1)) {
            editText.imeOptions = EditorInfo.IME_ACTION_NEXT
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // Moves forward only when a cell holds exactly one character; clearing a cell
                    // never moves focus back.
                    if (editable != null && editable.length == 1) {
                        // Looked up when the text changes, not when the cell is built, because the
                        // next cell is added later; getOrNull covers a next cell that does not
                        // exist.
                        editTextList.getOrNull(pos + 1)?.requestFocus()
                    }
                }

                override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
                    // do nothing
                }

                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    // do nothing
                }
            })
        } else {
            editText.imeOptions = EditorInfo.IME_ACTION_DONE
        }
        editText.maxLines = 1
        editText.inputType = InputType.TYPE_CLASS_TEXT

        // Added after the focus watcher, so focus has already moved when the listener is notified.
        editText.addTextChangedListener(this)

        // Set background
        val selector = ContextCompat.getDrawable(context, R.drawable.border_orange_radius_8dp)?.mutate()
        // With no drawable, the cell keeps the background from its layout.
        if (selector != null) {
            val color = AppThemeManager.getMainColor()
            // The stroke colour is only applied when the drawable is a GradientDrawable.
            if (selector is GradientDrawable) {
                selector.setStroke(UIUtils.dpToPx(context, 1), color)
            }
            val stateListDrawable = StateListDrawable()
            // The focused state must come before the empty state set. The empty set matches every
            // state, and StateListDrawable uses the first match.
            stateListDrawable.addState(intArrayOf(android.R.attr.state_focused), selector)
            stateListDrawable.addState(intArrayOf(), ContextCompat.getDrawable(context, R.drawable.backgroundCardLayout))
            UIUtils.setViewBackground(context, editText, stateListDrawable)
        }

        addView(editText)
        editTextList.add(editText)
        return editText
    }

    /**
     * Retrieve code entered in the view
     */
    fun getCode(): String {
        val code = StringBuilder()
        editTextList.forEach {
            code.append(it.text.toString())
        }
        return code.toString()
    }

    override fun afterTextChanged(editable: Editable?) {
        // Complete means the total length equals the cell count, e.g. 6 characters across 6 cells.
        // This assumes each cell holds at most one character.
        if (getCode().length == editTextList.size) {
            listener?.onCodeCompleted(getCode())
        } else {
            listener?.onCodeIncomplete()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Do nothing
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Do nothing
    }

    /**
     * Listener of the view
     */
    interface FamilyCodeViewListener {
        fun onCodeCompleted(code: String)
        fun onCodeIncomplete()
    }
}
