/*
 * Implements a form field that pairs a text input with an inline option list. Typing filters the
 * list, and picking an option stores it as the field's value and reports it through
 * onValueChangedListener. initView creates the presenter and adapter and binds the child views.
 * options must therefore be assigned only after initView has run, because its setter pushes the
 * list into both the presenter and the adapter. selectedOption is the shared state: setValue and
 * onOptionSelected set it, any text edit clears it, and getValue reads it. Focus changes show or
 * hide the list and the keyboard.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.autocomplete.BalthazarFormFieldAutocompletePresenter
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.BalthazarFormSelectListPickerAdapter
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.BalthazarFormSelectListPickerMvp
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.UIUtils

import timber.log.Timber

class BalthazarFormFieldAutocompleteTextType : BalthazarFormFieldAbstractTextType, BalthazarFormSelectListPickerMvp.IView, TextView.OnEditorActionListener, TextWatcher {

    /**
     * Every assignment, including null, resends the list to the presenter and resets the adapter.
     * It does not touch selectedOption, so an earlier selection can stay set even if it is absent
     * from the new list.
     */
    var options: List<FormFieldOption>? = null
        set(value) {
            field = value
            onOptionsSet()
        }

    /**
     * This is non-null only after a matching setValue or a pick from the list. Because
     * afterTextChanged clears it, getValue returns null while the user is typing free text.
     */
    private var selectedOption: FormFieldOption? = null
    private lateinit var adapter: BalthazarFormSelectListPickerAdapter
    private var optionsRecyclerView: RecyclerView? = null
    private var txtLabel: TextView? = null
    private var txtError: TextView? = null
    private var dividerOptions: View? = null

    private lateinit var presenter: BalthazarFormSelectListPickerMvp.IPresenter

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Drops the presenter's link to this view. The attach happens once, in initView.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detachView()
    }

    /**
     * presenter, adapter and valueEditText are assigned here, so options, setValue and the
     * listener callbacks all depend on this method having run first.
     */
    override fun initView(context: Context) {
        presenter = BalthazarFormFieldAutocompletePresenter()
        presenter.attachView(this)
        paddingRightWithDrawable = context.resources.getDimensionPixelSize(R.dimen.form_field_margin_end_required)
        paddinRightWithoutDrawable = context.resources.getDimensionPixelSize(R.dimen.form_field_margin_end_notrequired)
        LayoutInflater.from(context).inflate(R.layout.view_form_field_autocomplete, this, true)

        setBackgroundResource(R.drawable.border_card_pale_grey_radius_8dp)

        txtLabel = findViewById(R.id.form_field_text_label)
        txtError = findViewById(com.jaldevan.fonctionpublique.R.id.form_field_text_error)
        valueEditText = findViewById(R.id.form_field_text_edittext) as TextView
        optionsRecyclerView = findViewById(R.id.form_select_list_picker_recycler_view)
        dividerOptions = findViewById(com.jaldevan.fonctionpublique.R.id.divider)

        // This must come after the presenter is created, because the adapter is built around it.
        setupRecyclerView()

        // A tap anywhere on the card is handled as the field gaining focus, which can open the
        // full option list.
        setOnClickListener { v -> onFocusChange(this@BalthazarFormFieldAutocompleteTextType, true) }

        valueEditText.setOnFocusChangeListener { view, hasFocus -> onFocusChange(view, hasFocus) }

        (valueEditText as EditText).setOnEditorActionListener(this)
    }

    private fun setupRecyclerView() {
        adapter = BalthazarFormSelectListPickerAdapter(presenter, 0, 0)
        optionsRecyclerView?.layoutManager = LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL,
                false)
        optionsRecyclerView?.adapter = adapter
    }

    private fun focusEditText() {
        valueEditText.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(valueEditText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * The listener is told about the focus change before the list is shown or hidden. Losing focus
     * hides the list, clears the input's focus and closes the keyboard.
     */
    private fun onFocusChange(v: View, hasFocus: Boolean) {
        onValueChangedListener?.onFocusChanged(this, hasFocus)

        // Show the full option list when an empty field without selection gets the focus
        if (hasFocus && selectedOption == null && valueEditText.text.isEmpty()) {
            // Passing null sends afterTextChanged down its empty-text branch, which loads the
            // unfiltered options and scrolls the field into view.
            this@BalthazarFormFieldAutocompleteTextType.afterTextChanged(null)
        }

        if (!hasFocus) {
            showOptions(false)
            valueEditText.clearFocus()
            UIUtils.closeKeyboard(valueEditText)
        }
    }

    /**
     * If the context is not an Activity, or no scroll view with that id is found, the safe calls
     * make this a no-op. The scroll runs 100 ms later and targets this field's top plus 50 dp
     * converted by UIUtils.dpToPx.
     */
    private fun scrollForFocus() {
        try {
            val activity = context as? Activity
            val scrollView = activity?.findViewById<ScrollView>(com.jaldevan.fonctionpublique.R.id.scroll_view)
            scrollView?.postDelayed({
                scrollView.smoothScrollTo(0, this@BalthazarFormFieldAutocompleteTextType.top + UIUtils.dpToPx(context, 50))
            }, 100)
        } catch (e: Exception) {
            Timber.e("Could not scroll to focus on this field")
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE || EditorInfo.IME_ACTION_NEXT == actionId) {
            UIUtils.closeKeyboard(valueEditText)
        }
        // Returning false leaves the action unconsumed, so the EditText still does its default
        // handling, such as moving focus on NEXT.
        return false
    }


    private fun onOptionsSet() {
        presenter.setOptionsToDisplay(options, false)
        presenter.setAutocomplete(true)
        adapter.setItemList(options)
    }

    // region Required FormFieldView implementation ================================================

    override fun getValue(): FormFieldValue<*>? {
        // The stored value is the option's value(), not the title shown in the text box.
        selectedOption?.let {
            return FormFieldValueString.create(it.value())
        }
        return null
    }

    /**
     * A null value, a non-String value, or one that matches no option leaves selectedOption
     * unchanged. With duplicate values, the first matching option wins.
     */
    override fun setValue(formFieldValue: FormFieldValue<*>?) {
        valueEditText.removeTextChangedListener(this)
        formFieldValue?.let {
            val selectedValue = it.value()
            if (selectedValue is String && options != null) {
                val nbOptions = options?.size ?: 0
                for (i in 0 until nbOptions) {
                    val option = options?.get(i)
                    if (option != null && selectedValue == option.value()) {
                        selectedOption = option
                        updateValueText(selectedOption)
                        // Rebuilds the adapter with the found option marked as selected.
                        setItemList(options)
                        break
                    }
                }
            }
        }
        // The watcher is only registered after the initial value is written, so restoring a saved
        // value does not trigger afterTextChanged and clear the selection it just set. Each call
        // removes it first, so at most one watcher is registered on the EditText.
        valueEditText.addTextChangedListener(this)
    }

    fun setRequired(required: Boolean) {
        // The cast requires valueEditText to sit in a ConstraintLayout. The right margin widens
        // when the required icon is shown so the text does not run under it.
        val params: ConstraintLayout.LayoutParams = (valueEditText.layoutParams as ConstraintLayout.LayoutParams)
        if (required) {
            val drawable = ContextCompat.getDrawable(context, R.drawable.required)!!
            DrawableCompat.setTint(drawable, AppThemeManager.getLighterMainColor())
            valueEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
            params.rightMargin = paddingRightWithDrawable
        } else {
            valueEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            params.rightMargin = paddinRightWithoutDrawable
        }
    }

    fun setLabel(label: String) {
        txtLabel?.text = label
    }

    /**
     * Clearing the error also empties its text, so a stale message cannot reappear when the view
     * is made visible again.
     */
    override fun setErrorState(isInError: Boolean, errorMessage: String) {
        txtError?.let {
            if (isInError) {
                it.visibility = VISIBLE
                it.text = errorMessage
            } else {
                it.text = ""
                it.visibility = GONE
            }
        }
    }

    // endregion

    override fun displayAutocompleteEditText() {
    }

    override fun hideAutocompleteEditText() {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Every text change lands here, including setText from updateValueText. Any existing selection
     * is therefore dropped before the list is shown and filtered.
     */
    override fun afterTextChanged(s: Editable?) {
        clearValue()
        showOptions(true)
        if (s != null && s.isNotEmpty()) {
            // Narrowing is left to the adapter's filter. If that filter is null, the list keeps
            // its current contents.
            adapter.filter?.filter(s)
        }  else {
            setItemList(options)
        }
        scrollForFocus()
    }

    /**
     * The listener gets null only when a selection actually existed, so a run of keystrokes
     * reports the clearing once.
     */
    private fun clearValue() {
        if (selectedOption != null) {
            selectedOption = null
            onValueChangedListener?.onValueChanged(this, null)
        }
    }

    override fun finishScreen() {
    }

    /**
     * Passing selectedOption lets the adapter mark the chosen row.
     */
    override fun setItemList(optionsToDisplay: List<FormFieldOption>?) {
        adapter.setItemList(optionsToDisplay, selectedOption)
    }

    /**
     * The order matters here. updateValueText fires afterTextChanged, which clears the selection
     * and reopens the list. The list is then hidden and selectedOption is assigned afterwards, so
     * the pick survives the watcher.
     */
    override fun onOptionSelected(optionSelected: FormFieldOption, position: Int, selected: Boolean) {
        updateValueText(optionSelected)
        adapter.setItemList(options, selectedOption)
        showOptions(false)
        selectedOption = optionSelected
        val selectedValue = FormFieldValueString.create(optionSelected.value())
        onValueChangedListener?.onValueChanged(this, selectedValue)
        // Ends editing the same way as a real focus loss: the listener is notified, the keyboard
        // closes and focus is cleared.
        onFocusChange(this, false)
    }

    private fun updateValueText(optionSelected: FormFieldOption?) {
        optionSelected?.let {
            valueEditText?.setText(it.title())
            if (valueEditText is EditText) {
                val editText = valueEditText as EditText
                // Moves the cursor to the end of the option title so further typing appends to it.
                editText.setSelection(editText.text.length)
            }
        }
    }

    private fun showOptions(show: Boolean) {
        if (show) {
            optionsRecyclerView?.visibility = View.VISIBLE
            dividerOptions?.visibility = View.VISIBLE
        } else {
            optionsRecyclerView?.visibility = View.GONE
            dividerOptions?.visibility = View.GONE
        }
    }

}
