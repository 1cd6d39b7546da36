/*
 * Shows a grid of sponsor entries that the user can pick, lets each pick be tied to a campus
 * through a list dialog, and sends the picks to a presenter when the validate button is tapped.
 * The activity only renders the screen and forwards taps. SchoolBasketPresenter, built in
 * createPresenter, decides what to load and when to call back through SchoolBasketMvp.IView.
 * Selection state lives in MyFutureAdapter, which the activity queries to enable the validate
 * button and to build the validated payload. The confirm-contact dialog is kept in a field so the
 * EventBus handler, which runs only between onStart and onStop, can stop its progress and dismiss
 * it.
 */
package com.jaldevan.balthazar.android.ui.main.partners.schoolBasket

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.counter.CounterManager
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.events.EditProfilingFormValuesCompletedEvent
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorCampus
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.MyFutureItemPresenter
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.list.MyFutureAdapter
import com.jaldevan.balthazar.android.utils.ErrorUtils
import com.jaldevan.balthazar.android.utils.FlavorUtils

import kotlinx.android.synthetic.main.activity_school_basket.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class SchoolBasketActivity : BaseMvpActivity<SchoolBasketMvp.IPresenter>(), SchoolBasketMvp.IView {

    /**
     * Holds the selection state. It is null only until initRecyclerView runs in onCreate, and
     * until then the ?. calls fall back to null or false.
     */
    private var adapter: MyFutureAdapter? = null
    /**
     * Kept after showConfirmContactDialog so that showProgressSchoolContactAcceptance and the
     * event handler reach the same dialog. It is null until that dialog is first shown.
     */
    private var schoolContactAcceptanceDialog: BigDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_school_basket)

        initRecyclerView()
        btn_close.setOnClickListener { presenter?.onCloseClicked() }
        validate_button.setOnClickListener { onValidateButtonClicked() }
    }

    override fun createPresenter(): SchoolBasketMvp.IPresenter {
        return SchoolBasketPresenter(
                DatasourceFactory.analyticsManager(this),
                DatasourceFactory.businessDataSource(this),
                DatasourceFactory.appEventsManager(this),
                DatasourceFactory.loginDatasource(this),
                CounterManager.getInstance(this).schoolBasketFormManager()
        )
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including a return from another screen, not only on first
        // launch.
        presenter?.loadData()
    }

    override fun onStart() {
        super.onStart()
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Paired with onStart, so onSchoolContactAcceptanceChanged receives events only while the
        // activity is started.
        EventBus.getDefault().unregister(this)
    }

    private fun initRecyclerView() {
        // The cast throws if presenter is still null here, so the presenter must exist before
        // onCreate calls this method. The cast itself holds because IPresenter extends
        // MyFutureItemPresenter.
        adapter = MyFutureAdapter(presenter as MyFutureItemPresenter, resources.getBoolean(R.bool.tablet_mode))

        // Some flavors use a single column on phones and two on tablets
        val numCols = when {
            FlavorUtils.isAppConcoursAvenir() || FlavorUtils.isAppPuissanceAlpha() || FlavorUtils.isAppPasserelle() -> if (!resources.getBoolean(R.bool.tablet_mode)) 1 else 2
            // Other flavors get 4 columns on tablets and 2 on phones.
            resources.getBoolean(R.bool.tablet_mode) -> 4
            else -> 2
        }

        val layoutManager = GridLayoutManager(this, numCols)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Lets an item span several of the numCols columns, and falls back to one column
                // while adapter is null.
                return adapter?.getSpanSize(position, numCols) ?: 1
            }
        }

        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = adapter
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only fully visible items count. Either position can be RecyclerView.NO_POSITION
                // (-1) when no item is completely on screen, and the presenter receives it
                // unchanged.
                val firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                val lastPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                presenter?.onItemsVisible(firstPosition, lastPosition)
            }
        })
    }

    override fun closeScreen() = finish()

    override fun showSponsorCampusOptions(item: SponsorInfoWithMedias, position: Int, viewClicked: View?) {

        // Tapping an entry that is already selected deselects it at once with a null campus,
        // without showing the campus list.
        if (adapter?.isAlreadySelected(position) == true) {
            setSponsorInfoSelected(position, item, null)
        } else {
            try {
                val context = this
                val campusList: List<SponsorCampus> = item.sponsorInfo?.campusList ?: emptyList()
                val alertDialogBuilder = with(AlertDialog.Builder(context)) {
                    // A campus with no name shows as a blank row, so list indices stay aligned
                    // with campusList for the lookup below.
                    val campusCharSequenceList: List<CharSequence> = campusList.map { it.name ?: "" }
                    setTitle(item.sponsorInfo?.title)
                    // selectedPosition indexes campusList directly. The presenter, not this
                    // activity, decides whether the entry becomes selected.
                    setItems(campusCharSequenceList.toTypedArray()) { dialog, selectedPosition ->
                        presenter.onCampusSelectedForSponsorInfo(item, position, campusList[selectedPosition])
                    }
                }
                alertDialogBuilder.create()
                alertDialogBuilder.show()
            } catch (e: Exception) {
                Timber.e("Error showing campus list")
            }
        }
    }

    override fun toggleProgressBar(show: Boolean) {
        list_progressbar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun displayList(items: List<Any>) {
        adapter?.setItemList(items)
    }

    override fun setSponsorInfoSelected(position: Int, item: SponsorInfoWithMedias?, campus: SponsorCampus?) {
        adapter?.toggleSelection(position, campus)
        // Recomputed after each toggle, so the button is enabled only while the adapter reports at
        // least one selection.
        validate_button.isEnabled = adapter?.hasSelectedItems() == true
    }

    override fun showLeadAlreadySent() {
        SimpleDialogFragment.newInstance(getString(R.string.sponsorInfo_lead_already_sent_text))
                .show(supportFragmentManager, "lead-dialog")
    }

    override fun showProgressSchoolContactAcceptance() {
        schoolContactAcceptanceDialog?.showProgress()
    }

    private fun onValidateButtonClicked() {
        // Both arguments are null if the adapter was never created.
        presenter?.onSelectionValidated(adapter?.getSelectedCampus(), adapter?.getSelectedSponsorInfoList())
    }

    override fun onSponsorSelectionSent() {
        // RESULT_OK tells the calling screen that the selection was sent before this screen
        // closes.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showConfirmContactDialog() {
        // Uses the dialog_with_progress layout so the same dialog can show progress through
        // showProgressSchoolContactAcceptance while the acceptance is saved.
        schoolContactAcceptanceDialog = BigDialogFragment.newInstance(null, getString(R.string.sponsorContactScreen_contactConfirmPopup_text),
                getString(R.string.common_validate), getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_cancel_button), R.layout.dialog_with_progress)
        schoolContactAcceptanceDialog?.setListener(object : BigDialogFragment.BigDialogFragmentListener {
            override fun onPositiveButtonClicked(isChecked: Boolean) {
                presenter?.onConfirmSchoolContactButtonClicked()
            }

            override fun onNegativeButtonClicked(isChecked: Boolean) {
                presenter?.onConfirmSchoolContactCanceled()
            }
        })
        schoolContactAcceptanceDialog?.show(supportFragmentManager, "dialog_contact")
    }

    @Subscribe
    fun onSchoolContactAcceptanceChanged(event: EditProfilingFormValuesCompletedEvent) {
        // On success the dialog's progress stops, the dialog closes and the presenter continues.
        // On failure the dialog stays open and an error dialog is shown over it.
        if (event.isSuccessful) {
            schoolContactAcceptanceDialog?.hideProgress()
            // The state-loss variant allows dismissal even after the activity has saved its state,
            // which can happen before onStop unregisters this handler.
            schoolContactAcceptanceDialog?.dismissAllowingStateLoss()
            presenter?.onSchoolContactAccepted()
        } else {
            displayError(event.error())
        }
    }

    private fun displayError(error: Error?) {
        schoolContactAcceptanceDialog?.hideProgress()
        SimpleDialogFragment.newInstance(ErrorUtils.getErrorMessage(this, null))
                .show(supportFragmentManager, "SimpleDialogFragment")
    }

    override fun displayErrorView() {}

    override fun isConnectedActivity(): Boolean = true

    companion object {
        fun getStartingIntent(context: Context): Intent = Intent(context, SchoolBasketActivity::class.java).apply {
            // SINGLE_TOP reuses this activity when it is already on top of the stack instead of
            // stacking a second copy.
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
    }
}
