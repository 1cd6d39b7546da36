/*
 * Shows a purchase page fragment that the manager from DatasourceFactory.nomadPlusManager builds
 * for a product id and an offer id, and closes the activity once that page is popped. On first
 * creation only, initPurchases prepares the manager, registers a purchase observer tied to this
 * activity, resolves both ids, hides the loader and swaps the returned fragment into the container
 * on the back stack. A back-stack listener then finishes the activity when the stack becomes
 * empty. If anything in that setup throws, an error dialog is shown, and its OK button finishes
 * the activity through onPositiveButtonClicked.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragmentListener
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.core.views.LoaderView

import timber.log.Timber

/**
 * Activity displaying the Fenteno purchase page for a product and offer.
 */
class NomadPlusPurchaseActivity : BaseMvpActivity<Mvp.IPresenter<*>>(), SimpleDialogFragmentListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fenteno)

        // On recreation the fragment manager restores the fragment it already holds, so the
        // manager setup and page request are not repeated here.
        if (savedInstanceState == null) {
            initPurchases()
        }
    }

    private fun initPurchases() {
        DatasourceFactory.nomadPlusManager(this).onUserLoggedIn(false)
        DatasourceFactory.nomadPlusManager(this).initConfiguration()
        try {

            //Add an observer to know when user purchases
            DatasourceFactory.nomadPlusManager(this)
                .addLiveObserverForPurchase(this,
                    { productId: String? ->
                        Timber.i("User purchased in NomadPlusPurchaseActivity $productId")
                        // Trigger the return after purchase process manually
                        DatasourceFactory.nomadPlusManager(this).onReturnFromPurchasePage()
                    })

            // The stored field can be of any type; only a String is used as the offer id, so null
            // or a non-string value such as a number falls back to "default".
            val offerString: Any? = UserProfileUtils.getValueIdForField(DatasourceFactory.getUserSessionManager(applicationContext).loggedUser, "fentenoOffer")
            val offerId: String = if (offerString is String) offerString else "default"

            // Use the Vendor ID for product passed in extra, if any
            var productVendorId = getString(R.string.fenteno_product_id)
            // An id passed by getStartingIntent replaces the id from resources; with no extra, the
            // resource value is used.
            if (intent != null && intent.hasExtra(EXTRA_PRODUCT_VENDOR_ID)) {
                productVendorId = intent.getStringExtra(EXTRA_PRODUCT_VENDOR_ID)!!
            }

            Timber.i("Product ${productVendorId} , offer ${offerId}")

            //Ask fenteno to return us a page for our product and offer
            val fragment: Fragment? =
                DatasourceFactory.nomadPlusManager(this)
                    .getPurchasePageFragmentForProductAndOffer(productVendorId, offerId)

            // The loader is hidden whether or not a fragment came back; a null fragment leaves the
            // container empty and shows no error.
            findViewById<LoaderView>(R.id.progress_bar).visibility = View.GONE
            if (fragment != null) {
                // Putting the page on the back stack makes Back pop it, which brings the count to
                // zero and lets the listener below finish the activity; commitAllowingStateLoss
                // lets the commit run even after state has been saved.
                supportFragmentManager.beginTransaction().addToBackStack(null)
                    .replace(R.id.fragment_container, fragment, "ply-fragment")
                    .commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            // Any exception in the try block lands here, including one from registering the
            // observer or building the page.
            findViewById<LoaderView>(R.id.progress_bar).visibility = View.GONE
            Timber.d("Error displaying products", e)
            displayError()
        }

        // This listener is added whether the setup succeeded or failed.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) {
                finish()
            }
        }
    }

    /**
     * Shows a one-button dialog tagged with ERROR_DIALOG_REQUEST_CODE so that its OK press can be
     * recognised; if showing it throws, the failure is only logged and the activity stays open.
     */
    private fun displayError() {
        try {
            //Web service error
            val message: String = getString(R.string.common_webserviceError_text)
            val simpleDialogFragment: SimpleDialogFragment = SimpleDialogFragment.newInstance(
                getString(R.string.common_errorView_title_text),
                message,
                getString(R.string.common_alert_OkButton_text),
                ERROR_DIALOG_REQUEST_CODE
            )
            simpleDialogFragment.show(supportFragmentManager, "SimpleDialogFragment")
        } catch (e: Exception) {
            Timber.e("Could not display error dialog in PurchaseActivity")
        }
    }


    override fun onPositiveButtonClicked(dialog: DialogInterface?, requestCode: Int?) {
        super.onPositiveButtonClicked(dialog, requestCode)
        // Only the error dialog's code finishes the activity; presses from other dialogs just go
        // to the base handler.
        if (requestCode == ERROR_DIALOG_REQUEST_CODE) {
            finish()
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

        const val ERROR_DIALOG_REQUEST_CODE = 1037

        const val EXTRA_PRODUCT_VENDOR_ID = "EXTRA_PRODUCT_VENDOR_ID"


        fun getStartingIntent(context: Context): Intent =
            Intent(context, NomadPlusPurchaseActivity::class.java)

        /**
         * A null productVendorId adds no extra, so the started activity falls back to the product
         * id from resources.
         */
        fun getStartingIntent(context: Context, productVendorId: String?): Intent {

            val intent = Intent(context, NomadPlusPurchaseActivity::class.java)
            productVendorId?.let {
                intent.putExtra(EXTRA_PRODUCT_VENDOR_ID, it)
            }

            return intent
        }
    }
}
