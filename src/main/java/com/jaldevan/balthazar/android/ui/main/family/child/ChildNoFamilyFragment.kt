/*
 * Shows the no-family screen for a child user. It embeds a code-input fragment seeded with an
 * optional invitation code and has an invite-parents button. A click goes to the presenter, which
 * calls back openInvitePatentsPage. That call is forwarded to a listener found at attach time
 * among the host activity and ancestor fragments. newInstance stores the invitation code in the
 * arguments, and onViewCreated reads it back.
 */
package com.jaldevan.balthazar.android.ui.main.family.child

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.ui.core.BaseMvpFragment
import com.jaldevan.balthazar.android.ui.main.family.code.FamilyCodeInputFragment

class ChildNoFamilyFragment : BaseMvpFragment<ChildNoFamilyMvp.IPresenter>(), ChildNoFamilyMvp.IView {

    /**
     * Stays null when no ancestor implements the interface, and the invite click then reaches no
     * listener.
     */
    private var listener: ChildNoFamilyFragmentListener? = null

    override fun createPresenter(): ChildNoFamilyMvp.IPresenter {
        val appEventsManager = DatasourceFactory.appEventsManager(context)
        val userSessionManager = DatasourceFactory.getUserSessionManager(context)
        return ChildNoFamilyPresenter(appEventsManager, userSessionManager)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_family_child_without_family, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is null when newInstance got a null code or the fragment has no arguments.
        val invitationCode = arguments?.getString("EXTRA_INVITATION_CODE", null)
        // Replace swaps out any fragment already in the container rather than stacking a second
        // one. commitAllowingStateLoss lets the commit run even after the state has been saved.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_container_code,
                FamilyCodeInputFragment.newInstance(invitationCode)
            )
            .commitAllowingStateLoss()
        // The presenter is nullable, so a click does nothing while it is absent.
        view.findViewById<TextView>(R.id.btn_invite).setOnClickListener { presenter?.onInviteParentsButtonClicked() }
    }

    /**
     * The first match wins, so the activity takes precedence over either fragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener may be the host activity, the parent fragment or the grandparent fragment
        if (lifecycleActivity is ChildNoFamilyFragmentListener) {
            listener = lifecycleActivity as ChildNoFamilyFragmentListener?
        } else if (parentFragment is ChildNoFamilyFragmentListener) {
            listener = parentFragment as ChildNoFamilyFragmentListener?
        } else {
            // If the grandparent does not match either, listener keeps whatever value it already
            // had.
            if (parentFragment?.parentFragment is ChildNoFamilyFragmentListener) {
                listener = parentFragment?.parentFragment as ChildNoFamilyFragmentListener?
            }
        }
    }

    override fun openInvitePatentsPage() {
        listener?.onInviteParentsClicked()
    }

    interface ChildNoFamilyFragmentListener {
        fun onInviteParentsClicked(): Unit
    }

    companion object {
        /**
         * The code goes under the same key that onViewCreated reads, and a null code is stored as
         * null.
         */
        fun newInstance(invitationCode: String?): ChildNoFamilyFragment {
            val fragment = ChildNoFamilyFragment()
            val bundle = Bundle()
            bundle.putString("EXTRA_INVITATION_CODE", invitationCode)
            fragment.arguments = bundle
            return fragment
        }
    }
}
