/*
 * Shows the library book switcher as a dialog. It builds an AlertDialog around a custom layout,
 * asks the presenter to load data on every resume, and renders one row per UserSynchroContent into
 * groupLines. Each row carries its libraryBookId as a view tag, which refreshLibraryBookSize uses
 * to match sizes to rows, so the list must be displayed before sizes are refreshed. Delete taps go
 * through the presenter, which calls back into confirmation and error dialogs shown as
 * BigDialogFragment.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.switcher.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContent
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContentType
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment
import com.jaldevan.balthazar.android.ui.core.mvp.MvpDialogFragment
import com.jaldevan.balthazar.android.ui.main.MainActivity
import com.jaldevan.balthazar.android.utils.ErrorUtils
import java.math.RoundingMode
import java.text.DecimalFormat
import timber.log.Timber

class LibraryBookSwitcherDialogFragment: MvpDialogFragment<LibraryBookSwitcherMvp.IPresenter>(), LibraryBookSwitcherMvp.IView {

    // View
    private lateinit var groupLines: ViewGroup

    companion object {
        fun newInstance(): LibraryBookSwitcherDialogFragment {
            val args = Bundle()
            val fragment = LibraryBookSwitcherDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun createPresenter(): LibraryBookSwitcherMvp.IPresenter {
        val nomadPlusManager = DatasourceFactory.nomadPlusManager(context)
        val libraryBookManager = DatasourceFactory.libraryBookManager(context)
        val analyticsManager = DatasourceFactory.analyticsManager(context)
        // The demo flag comes from a boolean resource, and requireContext throws if the fragment
        // is not attached.
        val isDemoEnabled = requireContext().resources.getBoolean(R.bool.isNomadPlusLibraryBookDemoEnabled)
        return LibraryBookSwitcherDialogPresenter(nomadPlusManager, libraryBookManager, analyticsManager, isDemoEnabled)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder =  AlertDialog.Builder(requireContext())
        // The `!!` throws if there is no host activity. The layout is inflated with no parent
        // because the dialog has none yet.
        val rootView = getLifecycleActivity()!!.layoutInflater.inflate(R.layout.dialog_switcher_librarybooks, null) as ViewGroup

        rootView.findViewById<View>(R.id.btn_close).setOnClickListener { dismissAllowingStateLoss() }
        groupLines = rootView.findViewById(R.id.group_lines_books)

        val btnAdd = rootView.findViewById<TextView>(R.id.btn_add)
        btnAdd.text = "+ ${getString(R.string.nomadplus_library_button_addToLibrary_text)}"
        // Selects the Nomad Plus bottom tab when the host is MainActivity, and does nothing for
        // any other host.
        btnAdd.setOnClickListener { onAddMoreButtonClicked() }

        builder
                .setCancelable(false)
                .setView(rootView)

        // The dialog-level calls come after create(), so they override the builder's
        // non-cancelable setting: back presses and outside touches dismiss it.
        val dialog = builder.create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume rebuilds the list whenever the user comes back to the dialog.
        presenter?.loadData()
    }

    override fun displayLibraryBooksList(list: List<UserSynchroContent>,
                                         currentLibraryBookDisplayed: String?) {
        // Clearing the container first keeps repeated loads from stacking duplicate rows.
        groupLines.removeAllViews()
        for (libraryContent in list) {
            addBookItem(libraryContent)
        }
    }

    private fun addBookItem(userSynchroContent: UserSynchroContent) {
        val inflater = LayoutInflater.from(this.requireContext())
        val itemView = inflater.inflate(R.layout.item_switch_dialog_librarybook, groupLines, false) as ViewGroup
        // Assumes the item layout's first child is the book name TextView.
        val bookTextView = itemView.getChildAt(0) as TextView
        val deleteView = itemView.findViewById<View>(R.id.icon_delete)

        // This tag is the key refreshLibraryBookSize looks up in its size map.
        itemView.tag = userSynchroContent.libraryBookId

        bookTextView.text = userSynchroContent.libraryBookName

        // Only ADDED_CONTENT rows can be deleted. INVISIBLE rather than GONE keeps the icon's
        // space so rows stay aligned.
        if (UserSynchroContentType.ADDED_CONTENT == userSynchroContent.type) {
            deleteView.visibility = View.VISIBLE
            deleteView.setOnClickListener {
                presenter?.onLibraryBookDeleteClicked(userSynchroContent.libraryBookId)
            }
        } else {
            deleteView.visibility = View.INVISIBLE
        }

        // The switch is requested before the dialog is dismissed.
        bookTextView.setOnClickListener {
            presenter.onLibraryBookClicked(userSynchroContent.libraryBookId)
            dismissAllowingStateLoss()
        }

        groupLines.addView(itemView)
    }

    override fun refreshLibraryBookSize(mapBookSize: Map<String, Double?>) {
        groupLines.children.forEach { itemView ->
            val libraryId = itemView.tag ?: return@forEach
            val txtSize = itemView.findViewById<View>(R.id.txt_size) as TextView
            // Only positive sizes are shown, and a missing, null or zero size hides the text
            // instead. With pattern "#" and CEILING rounding, 12.3 shows as "13" and 0.2 as "1".
            mapBookSize[libraryId as String?]?.takeIf { it > 0.0 }?.let { sizeInMB ->
                val decimalFormat = DecimalFormat("#")
                decimalFormat.roundingMode = RoundingMode.CEILING
                txtSize.text = getString(R.string.common_folder_size_megabytes, decimalFormat.format(sizeInMB))
            } ?: kotlin.run { txtSize.visibility = View.GONE }
        }
    }

    /**
     * Retry asks the presenter to repeat the last delete, and the cancel button does nothing
     * extra.
     */
    override fun displayDeleteLibraryBookError(error: Error) {
        val title = requireContext().getString(R.string.common_errorView_title_text)
        val message = ErrorUtils.getErrorMessage(context, error)
        val retry = requireContext().getString(R.string.common_alert_retryButton_text)
        val cancel = requireContext().getString(R.string.common_alert_cancelButton_text)
        val dialog = BigDialogFragment.newInstance(title, message, retry, cancel, R.layout.dialog_simple)
        dialog.setListener(object : BigDialogFragment.BigDialogFragmentListener {
            override fun onPositiveButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                presenter?.retryDelete()
            }

            override fun onNegativeButtonClicked(checkboxDontAskAgainChecked: Boolean) {
            }
        })
        // show() can throw if the fragment's state is already saved. The error is logged and the
        // dialog is not shown.
        try {
            dialog.show(childFragmentManager, "error")
        } catch (e: Exception) {
            Timber.e("Could not display error dialog")
        }
    }

    override fun displayDeleteConfirmationDialog(libraryBookId: String,
                                                 displayLibraryBookWithSubscriptionWarning: Boolean,
                                                 menuLibraryName: String?) {
        // Subscribed users get a fixed warning. Otherwise the message names the menu library,
        // falling back to the Nomad Plus string when the name is null.
        val dialogMessage = if (displayLibraryBookWithSubscriptionWarning) {
            getString(R.string.nomadplus_library_removeLibraryBook_subscribed_confirm_message_text)
        } else {
            val libraryName = menuLibraryName ?: getString(R.string.nomad_plus)
            getString(R.string.nomadplus_library_removeLibraryBook_confirm_message_text, libraryName)
        }
        val dialog = BigDialogFragment.newInstance(
                "",
                dialogMessage,
                getString(R.string.common_alert_yesButton_text),
                getString(R.string.common_alert_cancelButton_text),
                R.layout.dialog_simple)
        dialog.setListener(object : BigDialogFragment.BigDialogFragmentListener {
            override fun onPositiveButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                presenter?.deleteLibraryBook(libraryBookId)
                dialog.dismissAllowingStateLoss()
            }

            override fun onNegativeButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                dialog.dismissAllowingStateLoss()
            }
        })
        // Unlike the error dialog, which uses childFragmentManager, the confirmation is shown in
        // this fragment's own fragment manager.
        dialog.show(requireFragmentManager(), "confirm-dialog")
    }

    // region Actions
    private fun onAddMoreButtonClicked() {
        (getLifecycleActivity() as? MainActivity)?.selectMainBottomTab(ContentType.NOMAD_PLUS)
    }
    //endregion
}
