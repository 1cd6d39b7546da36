/*
 * A ConstraintLayout form field that edits a phone number as a country dialling prefix plus a
 * national number, and reports the two joined as one string value. initView inflates the layout,
 * wires the text watcher, focus and editor listeners, and launches a coroutine that picks a prefix
 * from the default locale's region. The user can replace the prefix from a country list dialog
 * whose choice comes back through EventBus while the view is attached. getValue and every text
 * change join the selected prefix with the typed digits and format them to E.164 through
 * libphonenumber, while setValue parses a full number back into prefix and national part.
 * Coroutines run on uiScope, and the libphonenumber lookups are moved to Dispatchers.IO.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentActivity

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.jaldevan.balthazar.android.BaseApplication
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.form.FormField
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.BalthazarFormSelectListPickerDialogFragment
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.OnSelectListOptionSelectedEvent
import com.jaldevan.balthazar.android.utils.AppThemeManager

import java.text.Collator
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

/**
 * The field is also the editor action listener of its own phone EditText, so Done or Next on the
 * keyboard is reported as a loss of focus.
 */
class BalthazarFormFieldPhoneType : ConstraintLayout, BalthazarFormFieldView, TextView.OnEditorActionListener {

    /**
     * Receives every computed value change and focus change; while null, these changes are simply
     * not reported.
     */
    var onValueChangedListener: OnValueChangedListener? = null
    private lateinit var countryIndicatorEditText: TextView
    private lateinit var phoneEditText: EditText

    private lateinit var phoneLabelTextView: TextView
    private lateinit var txtError: TextView

    /**
     * Its value() is the "+<code>" prefix built by createFormFieldOptionForCountry. It stays null
     * until the default coroutine, setValue or a picker choice sets it, and while it is null the
     * value is an empty string.
     */
    private var selectedCountryIndicator: FormFieldOption? = null
    /**
     * Empty until the picker is first opened; onOptionSelected ignores events whose option is not
     * contained in this list.
     */
    private var countryList: MutableList<FormFieldOption> = mutableListOf()
    /**
     * Kept as a field so setValue can detach and reattach this same watcher around its
     * programmatic setText.
     */
    private lateinit var textWatcher: TextWatcher

    /**
     * Parent of every coroutine launched on uiScope; detaching cancels only its children.
     */
    private val job = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Kept so that the options built after the dialog is shown can be pushed into it.
     */
    private var listDialog: BalthazarFormSelectListPickerDialogFragment? = null

    /**
     * Filled on the first call to getDefaultLocaleRegionCode and reused afterwards.
     */
    private var defaultLocaleRegionCode: String? = null
    /**
     * Right margins of the phone EditText, chosen by setRequired depending on whether the required
     * marker is shown.
     */
    private var paddingRightWithDrawable: Int = 0
    private var paddinRightWithoutDrawable: Int = 0

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }

    /**
     * Only the national part is checked; the prefix is not considered.
     */
    fun isPhoneNumberSet(): Boolean {
        return !TextUtils.isEmpty(phoneEditText.text)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration lasts only while attached, so picker events posted while detached never
        // reach onOptionSelected.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)

        // Running coroutines are cancelled, but the job stays active so a view detached and
        // reattached can still launch work on uiScope.
        job.cancelChildren()
    }

    private fun initView(context: Context) {

        paddingRightWithDrawable =
            context.resources.getDimensionPixelSize(R.dimen.form_field_margin_end_required)
        paddinRightWithoutDrawable =
            context.resources.getDimensionPixelSize(R.dimen.form_field_margin_end_notrequired)

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_form_field_phone, this, true)

        countryIndicatorEditText =
            findViewById(R.id.form_field_phone_country_indicator_edittext)
        phoneLabelTextView = findViewById(R.id.form_field_phone_label_textview)
        txtError = findViewById(R.id.form_field_text_error)

        phoneEditText = findViewById(R.id.form_field_phone_edittext)
        phoneEditText.setOnEditorActionListener(this)

        setBackgroundResource(R.drawable.border_card_pale_grey_radius_8dp)

        // EditText
        textWatcher = EditTextTextWatcher()
        phoneEditText.inputType = InputType.TYPE_CLASS_PHONE
        phoneEditText.addTextChangedListener(textWatcher)
        phoneEditText.onFocusChangeListener = TextFieldOnFocusChangeListener()

        // Country indicator
        countryIndicatorEditText.setOnClickListener {
            openListSelectPicker()
        }
        countryIndicatorEditText.isFocusableInTouchMode = false
        countryIndicatorEditText.isFocusable = false

        // Default country indicator
        val defaultCountryIndicatorRegionCode: String = getDefaultLocaleRegionCode()
        // The null check keeps a prefix already set by setValue or the picker from being
        // overwritten by the locale default.
        uiScope.launch {
            if (selectedCountryIndicator != null) {
                return@launch
            }
            selectedCountryIndicator =
                createFormFieldOptionForCountry(
                    defaultCountryIndicatorRegionCode
                )
            // A region with no dialling code gives null, and the indicator text then stays as the
            // layout set it.
            if (selectedCountryIndicator != null) {
                updateCountryIndicatorText()
            }
        }
    }

    private fun getDefaultLocaleRegionCode(): String {
        // The region is read once from the default locale and then reused for both the default
        // prefix and parsing, even if the locale changes later.
        if (defaultLocaleRegionCode == null) {
            defaultLocaleRegionCode = Locale.getDefault().country
        }
        return defaultLocaleRegionCode!!
    }

    /**
     * getCountryCodeForRegion gives 0 for an unknown region, which the check below turns into
     * null. For example, region "FR" gives 33, so the option value is "+33" and its title is built
     * from the string resource with the localized country name and 33.
     */
    private suspend fun createFormFieldOptionForCountry(regionCode: String): FormFieldOption? {
        val countryCode =
            withContext(Dispatchers.IO) { PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode) }
        if (countryCode > 0) {
            // A Locale with an empty language and only a region is used just to get the country's
            // display name in the app locale.
            val locale = Locale("", regionCode)
            val localizedCountryName: String = locale.getDisplayCountry(
                BaseApplication.getApplicationLocale()
            )
            return FormFieldOption.create(
                context.getString(
                    R.string.profilingScreen_phone_field_country_indicator_value_text,
                    localizedCountryName,
                    countryCode
                ), "+$countryCode", null, null, null
            )
        }
        return null
    }

    override fun getValue(): FormFieldValue<*> {
        return getValueForNationalPhoneNumber(phoneEditText.text.toString())
    }

    /**
     * Null and non-String values are ignored. The work is asynchronous, so the field changes only
     * after this method returns.
     */
    override fun setValue(formFieldValue: FormFieldValue<*>?) {
        if (formFieldValue == null) {
            return
        }
        val value: Any? = formFieldValue.value()
        if (value is String) {
            uiScope.launch Outside@{
                try {
                    val phone =
                        withContext(Dispatchers.IO) {
                            // Parsing with the default region means a number without a leading +
                            // is read as a national number of the device's region.
                            PhoneNumberUtil.getInstance().parse(
                                value,
                                getDefaultLocaleRegionCode()
                            )
                        }
                    val countryCode = phone.countryCode
                    val countryRegionCode: String =
                        withContext(Dispatchers.IO) {
                            // For a code shared by several regions, libphonenumber returns the
                            // main region, e.g. 1 gives "US".
                            PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(
                                countryCode
                            )
                        }
                    selectedCountryIndicator =
                        createFormFieldOptionForCountry(countryRegionCode)
                    if (selectedCountryIndicator != null) {
                        updateCountryIndicatorText()
                    }
                    // The national significant number keeps leading zeros that belong to the
                    // number; e.g. a parsed "+33 6 12 34 56 78" yields 612345678.
                    val nationalNumber: String =
                        PhoneNumberUtil.getInstance().getNationalSignificantNumber(phone)
                    // The watcher is detached so that this programmatic setText does not report a
                    // value change to the listener.
                    phoneEditText.removeTextChangedListener(textWatcher)
                    phoneEditText.setText(nationalNumber.toString())
                    phoneEditText.addTextChangedListener(textWatcher)
                } catch (e: NumberParseException) {
                    // On a parse failure, the prefix and text are left as they were and nothing is
                    // reported.
                    Timber.e(e, "Impossible to parse phone number : %s", value)
                    return@Outside
                }
            }
        }
    }

    /**
     * When in error, the text shown is always the phone error string from resources.
     */
    override fun setErrorState(isInError: Boolean, errorMessage: String) {
        if (isInError) {
            txtError.visibility = View.VISIBLE
            txtError.text = context?.getString(R.string.form_error_phone_message_text)
        } else {
            txtError.visibility = View.GONE
            txtError.text = null
        }
    }

    /**
     * Empty text gives "". Otherwise the prefix value and the digits are joined, e.g. "+33" +
     * "612345678" gives "+33612345678", which is then parsed and formatted as E.164. If parsing
     * fails, the raw joined string is returned; with no prefix selected, the result is "" even
     * when digits were typed.
     */
    private fun getValueForNationalPhoneNumber(nationalPhoneNumber: String?): FormFieldValue<*> {
        if (TextUtils.isEmpty(nationalPhoneNumber)) {
            return FormFieldValueString.create("")
        }
        var formattedNumber: String
        if (selectedCountryIndicator != null) {
            formattedNumber =
                selectedCountryIndicator!!.value()!! + nationalPhoneNumber;
            try {
                val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
                val phoneNumber: Phonenumber.PhoneNumber =
                    phoneUtil.parse(formattedNumber, defaultLocaleRegionCode)
                formattedNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
            } catch (e: Exception) {
                Timber.e(e, "Impossible to parse phone number : %s", formattedNumber)
            }
        } else {
            formattedNumber = ""
        }

        return FormFieldValueString.create(formattedNumber)
    }

    fun setLabel(label: String) {
        phoneLabelTextView.text = label
    }

    /**
     * The listener gets the full computed value, not the raw text that was typed.
     */
    private fun onValueChanged(newNationalPhoneNumber: String) {
        onValueChangedListener?.onValueChanged(this, getValueForNationalPhoneNumber(newNationalPhoneNumber))
    }

    /**
     * The view argument is not used; only the focus state is forwarded.
     */
    private fun onFocusChange(v: View, hasFocus: Boolean) {
        onValueChangedListener?.onFocusChanged(this, hasFocus)
    }

    private inner class EditTextTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Do nothing
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Do nothing
        }

        /**
         * Every edit, including the setText in setPhoneNumber, ends here and reports a new value.
         */
        override fun afterTextChanged(s: Editable) {
            onValueChanged(s.toString())
        }

    }

    private inner class TextFieldOnFocusChangeListener : OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            this@BalthazarFormFieldPhoneType.onFocusChange(v, hasFocus)
        }
    }

    /**
     * Nothing happens unless the context is a FragmentActivity. On the first opening the dialog is
     * shown with the still empty countryList and receives the full list once fillCountryList
     * finishes.
     */
    private fun openListSelectPicker() {
        val activity = context
        if (activity is FragmentActivity) {
            try {
                var placeholder = ""
                // The field's tag, when it is a FormField, supplies the dialog placeholder;
                // otherwise the placeholder stays empty.
                if (tag is FormField) {
                    placeholder = (tag as FormField).placeholder()
                }
                listDialog =
                    BalthazarFormSelectListPickerDialogFragment.newInstance(
                        countryList,
                        true, 0, placeholder,
                        false
                    )
                if (listDialog != null) {
                    listDialog!!.show(
                        activity.supportFragmentManager,
                        "BalthazarFormSelectListPickerDialogFragment"
                    )
                }
            } catch (ce: Exception) {
                Timber.e(ce, "Cannot open countries list")
            }
            // Once the list is built, the dialog already received it through newInstance, so there
            // is nothing left to load.
            if (countryList.isNotEmpty()) {
                return
            }
            // The list is built lazily the first time the picker is opened
            uiScope.launch {
                fillCountryList()
                listDialog?.setOptionsList(countryList)
            }
        }
    }

    /**
     * Rebuilds the list from every region libphonenumber supports, skipping null entries and
     * regions without a dialling code; each region resolves its code in its own IO switch.
     */
    private suspend fun fillCountryList() {
        countryList = ArrayList()
        val supportedRegionList: MutableSet<String?> =
            withContext(Dispatchers.IO) { PhoneNumberUtil.getInstance().supportedRegions }
        for (supportedRegion in supportedRegionList) {
            supportedRegion?.let { regionCode ->
                createFormFieldOptionForCountry(regionCode)?.let {
                    countryList.add(it)
                }
            }
        }

        val collator: Collator =
            Collator.getInstance(BaseApplication.getApplicationLocale())
        // A Collator in the app locale orders the localized titles as a reader of that language
        // expects, rather than by raw character codes.
        countryList.sortWith(Comparator { o1, o2 ->
            if (o1 == null) {
                -1
            } else if (o2 == null) {
                1
            } else {
                collator.compare(o1.title(), o2.title())
            }
        })
    }

    /**
     * Done or Next is reported as focus lost. Returning false leaves the keyboard's default
     * handling, such as moving focus or closing, in place.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE || EditorInfo.IME_ACTION_NEXT == actionId) {
            v?.let {
                onFocusChange(it, false)
            }
        }
        return false
    }

    @Subscribe
    fun onOptionSelected(event: OnSelectListOptionSelectedEvent) {
        val fieldOption = event.formFieldOption()
        if (!countryList.contains(fieldOption)) {
            return
        }
        if (fieldOption == selectedCountryIndicator) {
            return
        }
        selectedCountryIndicator = fieldOption
        updateCountryIndicatorText()
        onValueChanged(phoneEditText.text.toString())
    }

    /**
     * Unlike setValue, the watcher stays attached here, so this call reports a value change.
     */
    fun setPhoneNumber(nationalPhoneNumber: String) {
        phoneEditText.setText(nationalPhoneNumber)
    }

    /**
     * Shows the prefix in parentheses, e.g. "(+33)".
     */
    private fun updateCountryIndicatorText() {
        val countryIndicator =
            if (selectedCountryIndicator != null) selectedCountryIndicator!!.value() else ""
        try {
            countryIndicatorEditText.text = String.format("(%s)", countryIndicator!!)
        } catch (e: Exception) {
            Timber.e("Could not update Country Indicator Text")
        }
    }

    /**
     * When required, a tinted marker is drawn at the end of the EditText and the wider margin is
     * used. The margin is changed on the existing layout params object.
     */
    fun setRequired(required: Boolean) {
        val params = phoneEditText.layoutParams as LayoutParams
        if (required) {
            val requiredDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.required)
            DrawableCompat.setTint(requiredDrawable!!, AppThemeManager.getLighterMainColor())
            phoneEditText.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                requiredDrawable,
                null
            )
            params.rightMargin = paddingRightWithDrawable
        } else {
            phoneEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            params.rightMargin = paddinRightWithoutDrawable
        }
    }
}
