/*
 * Shows one library book and the action that fits its state: subscribing (with an optional demo),
 * adding or opening a downloaded copy, or opening a force-synced copy. The fragment builds its
 * presenter from datasources and hands it the book in onViewCreated. Each show* method, reached
 * through the IView contract, first fills the shared header through initCommon and then sets which
 * buttons are visible, their labels and their click handlers. Clicks go back to the presenter. The
 * remaining view methods handle navigation, the host activity's synchronization dialog and error
 * dialogs.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookInfo

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.SharedBundle
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedButtonView
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.ISynchronizationView
import com.jaldevan.balthazar.android.ui.main.MainActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.NomadPlusPurchaseActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookHome.LibraryBookHomeActivity
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.ErrorUtils
import com.jaldevan.balthazar.android.utils.UIUtils
import com.squareup.picasso.Picasso
import timber.log.Timber

class LibraryBookInfoFragment : AbstractMainFragment<LibraryBookInfoMvp.IPresenter>(), LibraryBookInfoMvp.IView {

    /**
     * Set by newInstance or, failing that, from SharedBundle in onViewCreated;
     * toggleSubscribeButton reloads from it, so while it is null no reload happens.
     */
    private var libraryBook: LibraryBook? = null

    /**
     * Every datasource is looked up from the fragment's context; the first lookup uses context!!,
     * which throws if the fragment is not attached, and the later ones pass the nullable context
     * unchanged.
     */
    override fun createPresenter(): LibraryBookInfoMvp.IPresenter {

        val nomadPlusManager = DatasourceFactory.nomadPlusManager(context!!)
        val appSynchronizationService = DatasourceFactory.getAppSynchronizationService(context)
        val libraryBookManager = DatasourceFactory.libraryBookManager(context)
        val contentDatasource = DatasourceFactory.contentDatasource(context)
        val analyticsManager = DatasourceFactory.analyticsManager(context)
        val loginDatasource = DatasourceFactory.loginDatasource(context)

        return LibraryBookInfoPresenter(nomadPlusManager, appSynchronizationService, libraryBookManager, contentDatasource, analyticsManager, loginDatasource)
    }

    /**
     * One layout hosts every state; the show* methods only switch visibility, text and listeners
     * of btn_subscribe, btn_add and btn_demo within it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_nomadplus_library_book_info_subscribe, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The book kept by newInstance is used first; otherwise the type check guards against
        // temp data that is absent, in which case nothing is loaded and the toolbar keeps no title.
        libraryBook = libraryBook ?: SharedBundle.tempData as? LibraryBook
        if (libraryBook != null) {
            // The demo flag is read from a boolean resource, so its value can vary by resource
            // configuration rather than by code.
            presenter?.loadData(libraryBook!!, resources.getBoolean(R.bool.isNomadPlusLibraryBookDemoEnabled))
            setupToolbar(libraryBook!!.title, true)
        }
    }

    /**
     * Subscribe state: btn_add becomes INVISIBLE, keeping its layout space, and btn_subscribe is
     * shown. btn_demo is only ever made visible here when showDemoButton is true; hiding it is
     * left to toggleSubscribeButton.
     */
    override fun showInfoSubscribe(libraryBook: LibraryBook, showDemoButton: Boolean, libraryBookDemoAlreadyDownloaded: Boolean) {

        this.initCommon(libraryBook)

        (requireView().findViewById<View>(R.id.btn_add) as ThemedButtonView).visibility = View.INVISIBLE
        // getBoolean defaults to false and null arguments also make the comparison false, so
        // without the flag the normal subscribe handler is bound.
        if (arguments?.getBoolean(EXTRA_DISPLAY_OUTSIDE_OF_NOMAD_PLUS, false) == true) {
            (requireView().findViewById<View>(R.id.btn_subscribe) as ThemedButtonView).text = getString(R.string.nomadplus_library_button_discover_text)
            (requireView().findViewById<View>(R.id.btn_subscribe) as ThemedButtonView).setOnClickListener {
                presenter?.onDiscoverNomadPlusButtonClicked()
                // Outside Nomad Plus the button gets the discover label, and a click both notifies
                // the presenter and opens the home screen on the NOMAD_PLUS tab.
                startActivity(MainActivity.getHomeStartingIntentToTab(context, ContentType.NOMAD_PLUS))
            }
        } else {
            (requireView().findViewById<View>(R.id.btn_subscribe) as ThemedButtonView).setOnClickListener {
                // Passes the library-book page constant and this book's title with the subscribe
                // event.
                presenter?.onSubscribeButtonClicked(AnalyticsPage.NOMAD_PLUS_LIBRARY_BOOK, libraryBook.title)
            }
        }
        (requireView().findViewById<View>(R.id.btn_subscribe) as ThemedButtonView).visibility = View.VISIBLE
        if (showDemoButton) {
            (requireView().findViewById<View>(R.id.btn_demo) as ThemedButtonView).visibility = View.VISIBLE
            (requireView().findViewById<View>(R.id.btn_demo) as ThemedButtonView).setOnClickListener {
                // The demo reuses the add/download flow: a demo that is not yet downloaded asks
                // for confirmation first, and a downloaded one goes straight to the presenter.
                onAddOrDownloadButtonClicked(this, libraryBookDemoAlreadyDownloaded)
            }
        }
    }

    /**
     * Fills the parts shared by all three states. When colorCode is not empty by
     * TextUtils.isEmpty, it must be a form Color.parseColor accepts, such as "#RRGGBB", or
     * parseColor throws IllegalArgumentException. When it is empty, the app's main color is used.
     */
    private fun initCommon(libraryBook: LibraryBook) {
        (requireView().findViewById<View>(R.id.txt_title) as TextView).text = libraryBook.title
        (requireView().findViewById<View>(R.id.content_web_view) as BalthazarWebView).loadMustacheTemplate(BalthazarWebViewTemplate.LIBRARY_ITEM_CONTENT, SimpleMustacheData.create(null, libraryBook.content))

        if (!TextUtils.isEmpty(libraryBook.colorCode)) {
            UIUtils.tintBackground(requireView().findViewById(R.id.backgound_image),
                    Color.parseColor(libraryBook.colorCode))
        } else {
            UIUtils.tintBackground(requireView().findViewById(R.id.backgound_image), AppThemeManager.getMainColor())
        }

        // Image
        if (libraryBook.iconMediaFile?.mediaFile != null) {
            Picasso.get().load(libraryBook.iconMediaFile?.mediaFile!!).into(requireView().findViewById(R.id.icon) as ImageView)
        }
    }

    /**
     * Hiding subscribe also hides the demo button, but showing subscribe does not bring the demo
     * back. loadData then runs again for the stored book, so the show* callbacks can rebuild the
     * buttons.
     */
    override fun toggleSubscribeButton(show: Boolean) {
        (requireView().findViewById<View>(R.id.btn_subscribe) as ThemedButtonView).visibility = if (show) View.VISIBLE else View.GONE
        if (!show) {
            (requireView().findViewById<View>(R.id.btn_demo) as ThemedButtonView).visibility = View.GONE
        }
        libraryBook?.let { presenter?.loadData(it, resources.getBoolean(R.bool.isNomadPlusLibraryBookDemoEnabled)) }
    }

    /**
     * The product id may be null and is passed unchanged to the purchase activity.
     */
    override fun displayNomadPlusStorePage(productVendorIdForLibraryBook: String?) {
        val nomadPlusPurchaseIntent = NomadPlusPurchaseActivity.getStartingIntent(requireContext(), productVendorIdForLibraryBook)
        startActivity(nomadPlusPurchaseIntent)
    }

    /**
     * Download state: btn_subscribe is INVISIBLE and btn_add carries "open" when the book is
     * already downloaded, otherwise "add to library"; the same flag then decides the click path.
     */
    override fun showInfoToDownload(libraryBook: LibraryBook, isAlreadyDownloaded: Boolean) {

        this.initCommon(libraryBook)

        // Buttons
        (requireView().findViewById<View>(R.id.btn_subscribe) as ThemedButtonView).visibility = View.INVISIBLE
        (requireView().findViewById<View>(R.id.btn_add) as ThemedButtonView).visibility = View.VISIBLE
        if (isAlreadyDownloaded) {
            (requireView().findViewById<View>(R.id.btn_add) as ThemedButtonView).text = getString(R.string.nomadplus_library_button_open_text)
        } else {
            (requireView().findViewById<View>(R.id.btn_add) as ThemedButtonView).text = getString(R.string.nomadplus_library_button_addToLibrary_text)
        }
        (requireView().findViewById<View>(R.id.btn_add) as ThemedButtonView).setOnClickListener {
            // The flag is captured when the listener is bound, so a later call to this method is
            // needed to change the click behaviour.
            onAddOrDownloadButtonClicked(this, isAlreadyDownloaded)
        }
    }



    /**
     * Both callers pass this fragment, whose strings and fragmentManager are used here. A book not
     * yet downloaded gets a confirm dialog: OK calls onDownloadClicked and then dismisses, while
     * cancel only dismisses. dismissAllowingStateLoss avoids the exception a plain dismiss throws
     * after state is saved. A book already downloaded goes to the presenter directly.
     */
    private fun onAddOrDownloadButtonClicked(fragment: LibraryBookInfoFragment, isAlreadyDownloaded: Boolean) {
        if (!isAlreadyDownloaded) {
            val bigDialogFragment = BigDialogFragment.newInstance(
                    "",
                    fragment.getString(R.string.nomadplus_library_addLibraryBook_confirm_message_text),
                    fragment.getString(R.string.common_alert_OkButton_text),
                    fragment.getString(R.string.common_alert_cancelButton_text),
                    R.layout.dialog_simple)
            bigDialogFragment.setListener(object : BigDialogFragment.BigDialogFragmentListener {
                override fun onPositiveButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                    presenter?.onDownloadClicked()
                    bigDialogFragment.dismissAllowingStateLoss()
                }

                override fun onNegativeButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                    bigDialogFragment.dismissAllowingStateLoss()
                }
            })
            // fragmentManager!! throws if the fragment is detached when the button is clicked.
            bigDialogFragment.show(fragment.fragmentManager!!, "confirm-dialog")
        } else {
            presenter?.onDownloadClicked()
        }
    }

    /**
     * context!! requires the fragment to be attached when the presenter asks for the book home
     * screen.
     */
    override fun openLibraryBookForceSyncHome(libraryBook: LibraryBook) {
        val libraryBookHomeIntent = LibraryBookHomeActivity.getStartingIntent(context!!, libraryBook)
        startActivity(libraryBookHomeIntent)
    }

    /**
     * Force-synced state: btn_add always reads "open", and its click goes to
     * onOpenForceSyncedBookClicked instead of the download flow.
     */
    override fun showInfoOpenForceSynced(libraryBook: LibraryBook) {
        initCommon(libraryBook)

        (requireView().findViewById<View>(R.id.btn_subscribe) as ThemedButtonView).visibility = View.INVISIBLE
        (requireView().findViewById<View>(R.id.btn_add) as ThemedButtonView).visibility = View.VISIBLE
        (requireView().findViewById<View>(R.id.btn_add) as ThemedButtonView).text = getString(R.string.nomadplus_library_button_open_text)
        (requireView().findViewById<View>(R.id.btn_add) as ThemedButtonView).setOnClickListener {
            presenter?.onOpenForceSyncedBookClicked()
        }
    }

    /**
     * Progress and the dialog are owned by the host activity; when the host does not implement
     * ISynchronizationView, these calls do nothing.
     */
    override fun setSynchronizationDialogProgress(progressPercentage: Int) {
        if (lifecycleActivity is ISynchronizationView) {
            (lifecycleActivity as ISynchronizationView).setSynchronizationDialogProgress(progressPercentage)
        }
    }

    override fun toggleSynchronizationDialog(show: Boolean) {
        if (lifecycleActivity is ISynchronizationView) {
            if (show) {
                (lifecycleActivity as ISynchronizationView).displaySynchronizationDialog()
            } else {
                (lifecycleActivity as ISynchronizationView).hideSynchronizationDialog()
            }
        }
    }

    /**
     * Retry asks the presenter to repeat the last book synchronization; cancel has no action. The
     * message is built by ErrorUtils from the given error, which may be null.
     */
    override fun displaySynchroError(error: Error?) {
        val errorDialogFragment = BigDialogFragment.newInstance(context!!.getString(R.string.common_errorView_title_text),
                ErrorUtils.getErrorMessage(context, error),
                context!!.getString(R.string.common_alert_retryButton_text),
                context!!.getString(R.string.common_alert_cancelButton_text),
                R.layout.dialog_simple)
        errorDialogFragment.setListener(object : BigDialogFragment.BigDialogFragmentListener {
            override fun onPositiveButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                presenter?.retryLastBookSynchro()
            }

            override fun onNegativeButtonClicked(checkboxDontAskAgainChecked: Boolean) {
            }
        })
        // Showing needs the context to be a FragmentActivity whose state is not yet saved; a
        // failed cast or an IllegalStateException is caught and logged instead of crashing.
        try {
            errorDialogFragment.show((context as FragmentActivity).supportFragmentManager, "dialog_error")
        } catch (e: Exception) {
            Timber.e("Could not display error dialog")
        }
    }

    /**
     * RESULT_OK is set before the home screen starts and the host finishes, so an activity that
     * started the host for a result receives it.
     */
    override fun closeAfterFreeLibraryBookSelected() {
        lifecycleActivity?.setResult(Activity.RESULT_OK)
        startActivity(MainActivity.getHomeStartingIntentAsNewNavigationAfterFreeLibraryPicked(context!!))
        lifecycleActivity?.finish()
    }

    override fun onLibraryBookSwitched() {
        // Only a LibraryBookInfoActivity host is finished; any other host stays open after the
        // switch.
        if(lifecycleActivity is LibraryBookInfoActivity) {
            lifecycleActivity?.finish()
        }

    }

    companion object {
        /**
         * Arguments key read in showInfoSubscribe to choose between the discover and subscribe
         * buttons.
         */
        const val EXTRA_DISPLAY_OUTSIDE_OF_NOMAD_PLUS = "EXTRA_DISPLAY_OUTSIDE_OF_NOMAD_PLUS"

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment LibraryBookInfoFragment.
         */
        fun newInstance(libraryBook: LibraryBook, displayOutsideOfNomadPlus: Boolean): LibraryBookInfoFragment {
            val fragment = LibraryBookInfoFragment()
            val args = Bundle()
            // The book travels through SharedBundle rather than the arguments Bundle, and is also
            // kept on the fragment; only the boolean flag goes into the arguments.
            SharedBundle.tempData = libraryBook
            fragment.libraryBook = libraryBook
            args.putBoolean(EXTRA_DISPLAY_OUTSIDE_OF_NOMAD_PLUS, displayOutsideOfNomadPlus)
            fragment.arguments = args
            return fragment
        }
    }
}
