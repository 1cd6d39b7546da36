/*
 * Lets the user type a voucher code, sends it to the manager for activation, and reacts to the
 * purchase events that follow. The validate button is enabled only while the field holds a
 * non-empty string. A click sends the trimmed code to activateVoucher. On success, a confirmation
 * dialog leads to onReturnFromPurchasePage and then onPurchaseReady for the returned product id.
 * On failure, an error dialog is shown. Results after that arrive as EventBus events, which this
 * activity receives only between onStart and onStop. A subscribed status finishes it and restarts
 * MainActivity, and a failed after-purchase event offers a retry with the same two manager calls.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.form.values.BooleanThreeState
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusAfterPurchaseEvent
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusSubcriptionStatusChangedEvent
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.BalthazarFormFieldTextType
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.OnValueChangedListener
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.core.views.CustomCircularProgressButton
import com.jaldevan.balthazar.android.ui.main.MainActivity
import com.jaldevan.balthazar.android.utils.ErrorUtils
import com.jaldevan.balthazar.android.utils.UIUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

/**
 * Dialog activity to enter and activate a Nomad+ voucher code.
 */
class NomadPlusVoucherDialogActivity : BaseMvpActivity<Mvp.IPresenter<*>>() {

    /**
     * Assigned in onCreate after init; it is only used from click and event callbacks, so the safe
     * calls skip work if it is still null.
     */
    private var nomadPlusSubscriptionManager: INomadPlusManager? = null

    /**
     * Written when activation succeeds; the confirmation callbacks use their own parameter, not
     * this field.
     */
    private var productVendorId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher_dialog)

        // After recreation init is not run here; onNewIntent is the other caller.
        if (savedInstanceState == null) {
            init()
        }

        nomadPlusSubscriptionManager = DatasourceFactory.nomadPlusManager(this)

        //Hide custom dialog toolbar
        supportActionBar?.setWindowTitle("")
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)

        // Tapping outside the dialog window finishes the activity, just like the close button.
        setFinishOnTouchOutside(true)

        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener {
            finish()
        }
    }

    /**
     * setIntent makes getIntent return the new intent, and init resets the button to disabled and
     * reattaches the listeners.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        init()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so the @Subscribe methods only run while the
        // activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    private fun init() {
        // Starts disabled; only the value listener below turns it on.
        findViewById<CustomCircularProgressButton>(R.id.btn_validate).isEnabled = false
        findViewById<CustomCircularProgressButton>(R.id.btn_validate).setOnClickListener {
            // Validate voucher code
            onValidateButtonClicked()
        }

        // Set the field label and force upper case input
        findViewById<BalthazarFormFieldTextType>(R.id.field_value).setLabel(getString(R.string.nomadplus_voucher_placeholder_text))

        val editText = findViewById<BalthazarFormFieldTextType>(R.id.field_value)
                .findViewById<EditText>(R.id.form_field_text_edittext)
        // isAllCaps only changes how the text is displayed; the AllCaps filter added next turns
        // typed characters into upper case in the value itself.
        editText?.isAllCaps = true

        val filters = editText?.filters
        // plus returns a new array that keeps any existing filters and adds AllCaps at the end; if
        // the EditText is missing, nothing is set.
        editText?.filters = filters?.plus(InputFilter.AllCaps())

        // Enable the validate button when field value is not empty
        findViewById<BalthazarFormFieldTextType>(R.id.field_value).setOnValueChangedListener(object: OnValueChangedListener {
            override fun onFocusChanged(formFieldView: View, hasFocus: Boolean) {

            }

            override fun onValueChanged(v: View, newValue: FormFieldValue<*>?) {
                // Whitespace counts as non-empty here, so "  " enables the button, and the code
                // sent after trimming is then "".
                findViewById<CustomCircularProgressButton>(R.id.btn_validate).isEnabled = newValue is FormFieldValueString && !TextUtils.isEmpty(newValue.value())

            }

        })

    }

    private fun onValidateButtonClicked() {
        // Hide keyboard
        UIUtils.closeKeyboard(findViewById<BalthazarFormFieldTextType>(R.id.field_value))

        val value = findViewById<BalthazarFormFieldTextType>(R.id.field_value).value
        // Any value that is not a FormFieldValueString, such as null, makes the click do nothing.
        if (value is FormFieldValueString) {
            // The success lambda receives the product id that the activation resolved, and the
            // failure lambda receives a nullable Error.
            nomadPlusSubscriptionManager?.activateVoucher(value.value().trim(), null,{productVendorId: String ->
                displayVoucherCodeValid(productVendorId)
            }) { error: Error? ->
                displayError(error)
            }
        }
    }

    private fun displayVoucherCodeValid(productVendorId: String) {
        this.productVendorId = productVendorId

        val dialogFragment = BigDialogFragment.newInstance(
                null,
                getString(R.string.nomadplus_voucher_confirm_text),
                getString(R.string.common_alert_OkButton_text),
                null, R.layout.dialog_simple
        )
        // Both the dismiss listener and the button callbacks call onVoucherCodeValidConfirmed, so
        // closing the dialog without pressing a button still moves on to the purchase.
        dialogFragment.setDismissListener(DialogInterface.OnDismissListener {
            // Purchase ready
            onVoucherCodeValidConfirmed(productVendorId)
        })

        dialogFragment.setListener(object : BigDialogFragment.BigDialogFragmentListener {
            override fun onPositiveButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                // Purchase ready
                onVoucherCodeValidConfirmed(productVendorId)
            }

            override fun onNegativeButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                onVoucherCodeValidConfirmed(productVendorId)
            }

        })

        // If show throws, none of the listeners above ever runs, and the purchase is not
        // confirmed.
        try{
            dialogFragment.show(supportFragmentManager, "dialog_success")
        } catch (e: Exception) {
            Timber.e("Could not display success dialog")
        }
    }

    /**
     * Disabling the button blocks a second submission; onReturnFromPurchasePage is called before
     * onPurchaseReady, the same order the retry dialog uses.
     */
    private fun onVoucherCodeValidConfirmed(productVendorId: String) {
        findViewById<CustomCircularProgressButton>(R.id.btn_validate).isEnabled = false
        nomadPlusSubscriptionManager?.onReturnFromPurchasePage()
        nomadPlusSubscriptionManager?.onPurchaseReady(productVendorId)
    }

    private fun displayError(error: Error?) {
        // ErrorUtils turns the nullable error into the text that is displayed.
        val message = ErrorUtils.getErrorMessage(this, error)

        val dialogFragment = BigDialogFragment.newInstance(
                getString(R.string.common_errorView_title_text),
                message,
                getString(R.string.common_alert_OkButton_text),
                null, R.layout.dialog_simple
        )

        try{
            dialogFragment.show(supportFragmentManager, "dialog_error")
        } catch (e : Exception){
            Timber.e("Could not display error dialog")
        }
    }

    /**
     * Only BooleanThreeState.TRUE acts; a null event or any other state is ignored. The new
     * MainActivity start is issued after finish, from the finishing activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNomadPlusSubscriptionStatusChanged(event: NomadPlusSubcriptionStatusChangedEvent?) {
        if (BooleanThreeState.TRUE == event?.subscribed) {
            finish()

            // Redirect user to the MainActivity as if he just started the app
            startActivity(MainActivity.getHomeStartingIntentAsNewNavigation(this))
        }
    }

    /**
     * Receives every NomadPlusAfterPurchaseEvent despite its name; successful events are only
     * logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNomadPlusAfterPurchaseError(event: NomadPlusAfterPurchaseEvent) {
        Timber.e("onNomadPlusAfterPurchaseError")
        if (!event.isSuccessful) {
            displayNomadPlusAfterPurchaseError(event)
        }
    }

    /**
     * Retry repeats the manager calls with the event's product id. Cancel does nothing, so the
     * activity stays open for another attempt.
     */
    fun displayNomadPlusAfterPurchaseError(event: NomadPlusAfterPurchaseEvent) {
        val dialogError = BigDialogFragment.newInstance(
                getString(R.string.common_errorView_title_text),
                getString(R.string.nomadplus_store_error_message_text),
                getString(R.string.common_alert_retryButton_text),
                getString(R.string.common_alert_cancelButton_text),
                R.layout.dialog_with_support_button
        )

        dialogError.setListener(object : BigDialogFragment.BigDialogFragmentListener {
            override fun onPositiveButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                nomadPlusSubscriptionManager?.onReturnFromPurchasePage()
                nomadPlusSubscriptionManager?.onPurchaseReady(event.productVendorId!!)
            }

            override fun onNegativeButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                /** No OP */
            }
        })

        // Display dialog with Balthazar Support button
        try{
            dialogError.show(supportFragmentManager, "dialog_nomad_plus_after_purchase_error")
        } catch (e: Exception) {
            Timber.e("Could not display error dialog")
        }
    }

    /**
     * The activity uses no presenter and talks to the manager directly.
     */
    override fun createPresenter(): Mvp.IPresenter<*>? {
        return null
    }

    override fun isConnectedActivity(): Boolean = true

    companion object {

        fun getStartingIntent(context: Context): Intent =
            Intent(context, NomadPlusVoucherDialogActivity::class.java)

    }
}
