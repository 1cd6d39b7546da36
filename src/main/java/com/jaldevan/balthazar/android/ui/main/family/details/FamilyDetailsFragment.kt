/*
 * Shows the family's avatar, its member list and an add-member button, and passes each tap to the
 * presenter, which decides what the screen shows. createPresenter builds that presenter from three
 * managers. Changing the avatar is a round trip. A tap asks the presenter, which calls
 * displayAvatarPicker to open a picker activity. onActivityResult only stores the chosen id. The
 * next onResume reloads the data and then hands the stored id to the presenter. The adapter is
 * created in onViewCreated, so displayFamily fills the list only after that has run.
 */
package com.jaldevan.balthazar.android.ui.main.family.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.user.Family
import com.jaldevan.balthazar.android.core.model.user.FamilyMember
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.SimpleFragmentActivity
import com.jaldevan.balthazar.android.ui.core.BaseMvpFragment
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment
import com.jaldevan.balthazar.android.ui.main.family.code.share.FamilyShareCodeDialogFragment
import com.jaldevan.balthazar.android.utils.ErrorUtils
import com.jaldevan.balthazar.android.utils.UIUtils
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_family_details.*

class FamilyDetailsFragment : BaseMvpFragment<FamilyDetailsMvp.IPresenter>(), FamilyDetailsMvp.IView {

    // Null until initRecyclerView runs, so displayFamily's safe call skips the list update before
    // the view exists.
    private var adapter: FamilyMembersAdapter? = null
    // Holds a picked avatar id from onActivityResult until the next onResume, then it is cleared
    // so the id is submitted only once.
    private var avatarPickedId: String? = null

    // requireContext throws if the fragment is not attached, so this must run while attached.
    override fun createPresenter() : FamilyDetailsMvp.IPresenter {

        var familyManager = DatasourceFactory.familyManager(requireContext())
        var userSessionManager = DatasourceFactory.getUserSessionManager(requireContext())
        var appEventsManager = DatasourceFactory.appEventsManager(requireContext())


        return FamilyDetailsPresenter(familyManager, userSessionManager, appEventsManager)

    }

    companion object {

        /**
         * Ties the picker launched in displayAvatarPicker to its result in onActivityResult.
         */
        const val REQUEST_CODE_CHANGE_AVATAR = 12

        fun newInstance(): FamilyDetailsFragment {
            return FamilyDetailsFragment()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_family_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code, a cancelled result or a missing extra leaves avatarPickedId
        // unchanged.
        if (REQUEST_CODE_CHANGE_AVATAR == requestCode && Activity.RESULT_OK == resultCode
                && data != null
                && data.hasExtra("RESULT_DATA_AVATAR_ID")) {
            // Acting on the id is deferred to onResume, which Android calls after delivering the
            // result when the fragment returns to the foreground.
            avatarPickedId = data.getStringExtra("RESULT_DATA_AVATAR_ID")
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the return from the avatar picker, before any pending
        // avatar is submitted.
        presenter?.loadData()
        if (!TextUtils.isEmpty(avatarPickedId)) {
            presenter?.onAvatarSelected(avatarPickedId)
            avatarPickedId = null
        }
    }

    override fun refreshAddMemberButton(showAddButton: Boolean, withIntroText: Boolean) {
        if (showAddButton) {
            // The label starts with a "+" followed by spaces, and that "+" is the substring handed
            // to resizeTextView with the factor 1.4.
            val textAdd = " +      ${getString(R.string.family_addMemberButton_text)}"
            UIUtils.resizeTextView(btn_add, textAdd, "+", 1.4f)
            btn_add.visibility = View.VISIBLE
            // The listener is set again on each refresh and replaces the previous one.
            btn_add.setOnClickListener { presenter?.onAddMemberButtonClicked() }
        } else {
            btn_add.visibility = View.GONE
        }
        // The intro text's visibility is set on its own, whether or not the button is shown.
        txt_first_add.visibility = if (withIntroText) View.VISIBLE else View.GONE
    }

    override fun displayFamily(family: Family, familyMembers: List<FamilyMember>) {
        adapter?.setItemList(familyMembers)
        // When the family has no avatar media URL, icon_user keeps whatever image it already had.
        val avatarUrl = family.avatarMediaFile?.mediaFile
        if (avatarUrl != null) {
            Picasso.get()
                    .load(avatarUrl)
                    .into(icon_user)
        }
        icon_user.setOnClickListener {
            presenter?.onAvatarClicked()
        }
    }

    private fun initRecyclerView() {
        adapter = FamilyMembersAdapter()
        // A span count of 1 lays the members out in a single column.
        val mLayoutManager = GridLayoutManager(context, 1)
        recycler_view_members.layoutManager = mLayoutManager
        recycler_view_members.adapter = adapter
    }

    override fun displayShareFamilyCodePopin(familyCode: String) {
        // The same tag is used for the lookup and for show, so a second call while the dialog is
        // attached returns early.
        if (childFragmentManager.findFragmentByTag(FamilyShareCodeDialogFragment.javaClass.simpleName) != null) {
            return // Do nothing, dialog already displayed
        }
        val dialogFragment = FamilyShareCodeDialogFragment.newInstance()
        dialogFragment.show(childFragmentManager, FamilyShareCodeDialogFragment.javaClass.simpleName)
    }

    override fun displayAvatarPicker() {
        // The result comes back through onActivityResult under REQUEST_CODE_CHANGE_AVATAR.
        startActivityForResult(SimpleFragmentActivity.getStartingIntent(requireContext(), getString(R.string.editUserProfileAvatarScreen_title_text)), REQUEST_CODE_CHANGE_AVATAR)
    }

    override fun displayUpdateFamilyAvatarError(error: Error) {
        // The message comes from ErrorUtils for the given error, with a generic title and an OK
        // button.
        val dialogFragment = BigDialogFragment.newInstanceSimple(
                getString(R.string.common_errorView_title_text),
                ErrorUtils.getErrorMessage(context, error),
                getString(R.string.common_alert_OkButton_text)
        )
        dialogFragment.show(childFragmentManager, "error-dialog")
    }

}
