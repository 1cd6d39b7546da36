/*
 * Shows one library box. The box object is taken from a shared temporary map using the id stored
 * in the arguments, and the presenter is asked to load it. The presenter answers through
 * displayBoxAsNotSubscribed or displayBoxAsSubscribed, and both of those draw the common title,
 * colour and web content. In the subscribed form each book child becomes a choice in a radio
 * group, and picking a book that is not yet unlocked asks for confirmation before the presenter is
 * told. Sync progress goes to the host activity, and sync errors appear as a retry dialog.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.shelf.details

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lb.auto_fit_textview.AutoResizeTextView
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.SharedBundle
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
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
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.ErrorUtils
import com.jaldevan.balthazar.android.utils.UIUtils
import timber.log.Timber

/**
 * Displays a [LibraryBox] details.
 * If the user is not subscribed, Nomad Plus store button is displayed
 * If the user is subscribed, it displays all the available [LibraryBook] inside the box
 *      When the user clicks on a book that is not available yet, a confirmation is asked before selecting it
 */
class LibraryShelfBoxDetailsFragment : AbstractMainFragment<LibraryShelfBoxDetailsMvp.IPresenter>(), LibraryShelfBoxDetailsMvp.IView {

    /**
     * Set only when the map lookup returns a LibraryBox. While it is null, toggleSubscribeButton
     * reloads nothing and the subscribe click passes a null title.
     */
    private var libraryBox: LibraryBox? = null

    /**
     * Each dependency is built by DatasourceFactory from the fragment's current context.
     */
    override fun createPresenter(): LibraryShelfBoxDetailsMvp.IPresenter {
        return LibraryShelfBoxDetailsPresenter(
            contentDatasource = DatasourceFactory.contentDatasource(context),
            nomadPlusManager = DatasourceFactory.nomadPlusManager(context),
            synchronizationService = DatasourceFactory.getAppSynchronizationService(context),
            bookManager = DatasourceFactory.libraryBookManager(context),
            analyticsManager = DatasourceFactory.analyticsManager(context),
            loginDatasource = DatasourceFactory.loginDatasource(context)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shelf_box_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Retrieve box details and update page title
        val mapData = SharedBundle.tempMapData
        // The argument holds only the box id. If there is no map entry for it, or the entry is not
        // a LibraryBox, loadContent is never called and the page stays empty.
        val libraryBoxFromMap = mapData[arguments?.getString("EXTRA_LIBRARY_BOX")]
        if (libraryBoxFromMap is LibraryBox) {
            libraryBox = libraryBoxFromMap
            // The toolbar shows the parent box's title, not this box's own title.
            setupToolbar(libraryBox!!.parentBox?.title, true)
            presenter.loadContent(libraryBox)
        }

        (this.view?.findViewById<View>(R.id.btn_subscribe) as ThemedButtonView).setOnClickListener {
            // Passes the library-box analytics page and this box's title along with the click.
            presenter?.onSubscribeButtonClicked(AnalyticsPage.NOMAD_PLUS_LIBRARY_BOX, libraryBox?.title)
        }
    }

    /**
     * Every call also runs loadContent again when the box is known, so the presenter redraws the
     * page after the button's visibility changes.
     */
    override fun toggleSubscribeButton(show: Boolean) {
        (view?.findViewById<View>(R.id.btn_subscribe) as ThemedButtonView).visibility = if (show) View.VISIBLE else View.GONE
        libraryBox?.let {
            presenter.loadContent(it)
        }
    }

    /**
     * Always opens the purchase screen.
     */
    override fun displayNomadPlusStorePage(productVendorIdForLibraryBook: String?) {
        startActivity(NomadPlusPurchaseActivity.getStartingIntent(requireContext()))
    }

    /**
     * Old choices are removed first, because loadContent can run several times and would otherwise
     * stack duplicate options. When children is null, no choices are added.
     */
    override fun displayBoxAsSubscribed(libraryBox: LibraryBox, libraryBookIdsAvailable: List<String>) {
        initCommon(libraryBox)
        (view?.findViewById<View>(R.id.group_choices) as RadioGroup).removeAllViews()
        libraryBox.children?.let { children ->
            val childrenCount = children.size
            children.forEach { libraryItem ->
                addOption(libraryItem, childrenCount, libraryBookIdsAvailable)
            }
        }
    }

    /**
     * Children that are not LibraryBook are skipped here, but they still count in childrenCount.
     * An unlocked book is one whose id appears in libraryBookIdsAvailable.
     */
    private fun addOption(childItem: LibraryItem, childrenCount: Int, libraryBookIdsAvailable: List<String>) {
        if (childItem is LibraryBook) {
            // The view is inflated against the radio group so it gets that group's layout params,
            // but it is not attached yet; addView below appends it at the end.
            val library = LayoutInflater.from(context).inflate(R.layout.item_shelf_details_book_choice, view?.findViewById(R.id.group_choices), false) as TextView
            val isUnlocked = libraryBookIdsAvailable.contains(childItem.id)
            val itemSubtitle = childItem.subtitle ?: ""

            // A box with one child gets the generic "open" or "add to library" label. With two or
            // more children, each label includes the book's subtitle, or an empty string when the
            // subtitle is null, so the choices can be told apart.
            if (childrenCount < 2) {
                library.text = getString(if (isUnlocked) R.string.nomadplus_library_button_open_text else R.string.nomadplus_library_button_addToLibrary_text)
            } else {
                library.text = if (isUnlocked) getString(R.string.nomadplus_library_button_openSpecific_text, itemSubtitle) else getString(R.string.nomadplus_library_button_addSpecificToLibrary_text, itemSubtitle)
            }

            // isUnlocked is captured when the option is built, so the label and click behaviour
            // change only when displayBoxAsSubscribed rebuilds the list.
            library.setOnClickListener {
                if(!isUnlocked){
                    // The confirmation dialog has an empty title and only the confirm message.
                    val dialog = BigDialogFragment.newInstance(
                        "",
                        getString(R.string.nomadplus_library_addLibraryBook_confirm_message_text),
                        getString(R.string.common_alert_OkButton_text),
                        getString(R.string.common_alert_cancelButton_text),
                        R.layout.dialog_simple)
                    // Only the positive button forwards the selection to the presenter; both
                    // buttons dismiss the dialog.
                    dialog.setListener(object : BigDialogFragment.BigDialogFragmentListener {
                        override fun onPositiveButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                            presenter?.onLibraryBookSelected(childItem)
                            dialog.dismissAllowingStateLoss()
                        }

                        override fun onNegativeButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                            dialog.dismissAllowingStateLoss()
                        }
                    })
                    // fragmentManager!! throws if the fragment is no longer attached when the
                    // click arrives.
                    dialog.show(fragmentManager!!, "confirm-dialog")
                } else {
                    presenter?.onLibraryBookSelected(childItem)
                }
            }

            (view?.findViewById<View>(R.id.group_choices) as RadioGroup).addView(library)
        }
    }

    /**
     * Used by both display modes. An empty subtitle hides its view.
     */
    private fun initCommon(libraryBox: LibraryBox) {
        (view?.findViewById<View>(R.id.txt_title) as AutoResizeTextView).text = libraryBox.title
        if (!TextUtils.isEmpty(libraryBox.subtitle)) {
            (view?.findViewById<View>(R.id.txt_subtitle) as AutoResizeTextView).text = libraryBox.subtitle
        } else {
            (view?.findViewById<View>(R.id.txt_subtitle) as AutoResizeTextView).visibility = View.GONE
        }

        //Background tint
        val colorCode = libraryBox.colorCode ?: libraryBox.parentBox?.colorCode ?: AppThemeManager.getMainColorAsHex()

        // The colour comes from the box, then from its parent box, then from the app's main
        // colour, and is parsed with Color.parseColor. A string like "#FF0000" works; a malformed
        // one makes parseColor throw IllegalArgumentException.
        colorCode?.let {
            val color = Color.parseColor(colorCode)
            UIUtils.tintBackground(view?.findViewById<View>(R.id.backgound_image)!!, color)
        }
        (view?.findViewById<View>(R.id.content_web_view) as BalthazarWebView).loadMustacheTemplate(BalthazarWebViewTemplate.LIBRARY_ITEM_CONTENT,
            SimpleMustacheData.create(null, libraryBox.content))
    }

    /**
     * Only the common header and content are drawn; no book choices are added.
     */
    override fun displayBoxAsNotSubscribed(libraryBox: LibraryBox) {
        initCommon(libraryBox)
    }

   /**
    * Progress is forwarded only when the host activity implements ISynchronizationView; otherwise
    * it is dropped.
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
     * A retry dialog: the positive button asks the presenter to repeat the last book sync, and the
     * negative button does nothing.
     */
    override fun displaySynchroError(error: Error?) {
        val context = context!!
        val title = context.getString(R.string.common_errorView_title_text)
        val message = ErrorUtils.getErrorMessage(context, error)
        val okButton = context.getString(R.string.common_alert_retryButton_text)
        val cancelButton = context.getString(R.string.common_alert_cancelButton_text)
        val errorDialog = BigDialogFragment.newInstance(title, message, okButton, cancelButton, R.layout.dialog_simple)
        errorDialog.setListener(object : BigDialogFragment.BigDialogFragmentListener {
            override fun onPositiveButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                presenter?.retryLastBookSynchro()
            }

            override fun onNegativeButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                //nothing
            }
        })

        // Any exception while showing the dialog, such as the context not being a FragmentActivity
        // or being null, is logged, and no dialog appears.
        try {
            val activity = this.context as FragmentActivity?
            errorDialog.show(activity!!.supportFragmentManager, "dialog_error")
        } catch (exception: Exception) {
            Timber.e("Could not display error dialog")
        }
    }

    /**
     * Sets RESULT_OK on the host activity, starts the home screen as a new navigation, then
     * finishes the host.
     */
    override fun closeAfterFreeLibraryBookSelected() {
        val activity = lifecycleActivity
        activity?.setResult(Activity.RESULT_OK)
        startActivity(MainActivity.getHomeStartingIntentAsNewNavigationAfterFreeLibraryPicked(context!!))
        lifecycleActivity?.finish()
    }

    companion object {

        /**
         * Only the box id goes into the arguments. The box itself must still be in
         * SharedBundle.tempMapData under that id when onViewCreated runs.
         */
        fun newInstance(libraryBox: LibraryBox) : LibraryShelfBoxDetailsFragment {
            //Pass item directly to next view via temporary map
            SharedBundle.tempMapData.put(libraryBox.id, libraryBox)
            val extras = Bundle()
            extras.putString("EXTRA_LIBRARY_BOX", libraryBox.id)
            val fragment = LibraryShelfBoxDetailsFragment()
            fragment.arguments = extras
            return fragment
        }
    }
}
