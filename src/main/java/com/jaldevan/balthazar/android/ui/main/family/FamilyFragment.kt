/*
 * Container for the family screen whose content FamilyPresenter chooses. Each resume asks the
 * presenter to load data, and the presenter answers through one of three display calls that swap a
 * child fragment into the shared container. The fragment also listens to its child pages: it
 * reloads after a code is validated and pushes or pops the parent-invitation page on the child
 * fragment manager's back stack.
 */
package com.jaldevan.balthazar.android.ui.main.family

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.family.child.ChildNoFamilyFragment
import com.jaldevan.balthazar.android.ui.main.family.child.invite.ChildInviteParentFragment
import com.jaldevan.balthazar.android.ui.main.family.code.FamilyCodeInputFragment
import com.jaldevan.balthazar.android.ui.main.family.details.FamilyDetailsFragment
import com.jaldevan.balthazar.android.ui.main.family.parent.ParentNoFamilyFragment

class FamilyFragment : AbstractMainFragment<FamilyMvp.IPresenter>(), FamilyMvp.IView,
        ChildNoFamilyFragment.ChildNoFamilyFragmentListener,
        FamilyCodeInputFragment.FamilyCodeInputFragmentListener,
        ChildInviteParentFragment.ChildInviteParentFragmentListener {

    /**
     * All three managers come from DatasourceFactory via requireContext, so this must only run
     * while the fragment is attached.
     */
    override fun createPresenter(): FamilyMvp.IPresenter {
        val familyManager = DatasourceFactory.familyManager(requireContext())
        val userSessionManager = DatasourceFactory.getUserSessionManager(requireContext())
        val appEventsManager = DatasourceFactory.appEventsManager(requireContext())
        return FamilyPresenter(familyManager, userSessionManager, appEventsManager)
    }

    private var invitationCode: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_single_child_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val userSessionManager = DatasourceFactory.getUserSessionManager(requireContext())
        // Parent accounts get the family-tab title; every other access type gets the menu cell
        // title.
        if (userSessionManager.isParentAccessType) {
            setupToolbar(getString(R.string.tab_family), false)
        } else {
            setupToolbar(getString(R.string.menuScreen_familyCell_title), false)
        }
        // onViewCreated runs before onResume, so the first load already carries the code given to
        // newInstance.
        invitationCode = arguments?.getString(FamilyActivity.EXTRA_INVITATION_CODE, null)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume and always sends the code from the arguments, so the same code is
        // passed again each time the screen returns.
        presenter?.loadData(invitationCode)
    }

    override fun onFamilyCodeValidated() {
        // Reloads with no code, so the invitation that opened the screen is not applied to this
        // load.
        presenter?.loadData(null)
    }

    override fun displayFamilyMembersPage() {
        // Skipped when the details page is already present under its class-name tag, so repeated
        // resumes do not recreate it. commitAllowingStateLoss lets the swap run even after state
        // was saved, though such a change may not survive a restore.
        if (childFragmentManager.findFragmentByTag(FamilyDetailsFragment::class.java.simpleName) == null) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, FamilyDetailsFragment.newInstance(),
                            FamilyDetailsFragment::class.java.simpleName)
                    .commitAllowingStateLoss()
        }
    }

    override fun displayParentWithoutFamilyPage(invitationCode: String?) {
        // Unlike the other pages, this one has no tag or presence check, so each call replaces the
        // container with a fresh instance.
        childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ParentNoFamilyFragment.newInstance(invitationCode))
                .commitAllowingStateLoss()
    }

    override fun displayChildWithoutFamilyPage(invitationCode: String?) {
        // Checks both tags so that a reload while the invite page is open does not replace it with
        // the no-family page.
        if (childFragmentManager.findFragmentByTag(ChildNoFamilyFragment::class.java.simpleName) == null
                && childFragmentManager.findFragmentByTag(ChildInviteParentFragment::class.java.simpleName) == null) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, ChildNoFamilyFragment.newInstance(invitationCode),
                            ChildNoFamilyFragment::class.java.simpleName)
                    .addToBackStack(ChildNoFamilyFragment::class.java.simpleName)
                    .commitAllowingStateLoss()
        }
    }

    override fun onInviteParentsClicked() {
        // Pushed above the current page; onInvitationSentWithSuccess pops it to return there.
        childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ChildInviteParentFragment.newInstance(), ChildInviteParentFragment::class.java.simpleName)
                .addToBackStack(ChildInviteParentFragment::class.java.simpleName)
                .commitAllowingStateLoss()
    }

    override fun onInvitationSentWithSuccess() {
        childFragmentManager.popBackStack()
    }

    override fun displaySearchIcon(): Boolean {
        return false
    }

    companion object {

        fun newInstance(invitationCode: String?): FamilyFragment {
            val fragment = FamilyFragment()
            val args = Bundle()
            args.putString(FamilyActivity.EXTRA_INVITATION_CODE, invitationCode)
            fragment.arguments = args
            return fragment
        }
    }
}
