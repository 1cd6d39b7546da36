/*
 * Builds the family screen for a parent who has no family yet, and sends every user action to a
 * ParentNoFamilyMvp presenter. newInstance stores an optional invitation code in the fragment
 * arguments. onViewCreated reads that code back, wires the top and bottom buttons to the
 * presenter, opens the join dialog when a code is present, fills the two static bullet sections,
 * and then calls presenter.loadData(). Section 3 and the FAQ need the maximum family member count,
 * so they are filled only when the presenter calls displayInformation. The presenter's other
 * callbacks open the purchase screen or the parent video.
 */
package com.jaldevan.balthazar.android.ui.main.family.parent

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.ads.interstitial.InterstitialVideoActivity
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedButtonView
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedTextView
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.family.code.FamilyCodeInputFragment
import com.jaldevan.balthazar.android.ui.main.nomadplus.NomadPlusPurchaseActivity
import com.jaldevan.balthazar.android.utils.AppThemeManager

/**
 * The fragment is both the MVP view and the owner of its presenter; AbstractMainFragment gets the
 * presenter through createPresenter and exposes it as the nullable presenter used in every click
 * handler.
 */
class ParentNoFamilyFragment : AbstractMainFragment<ParentNoFamilyMvp.IPresenter>(), ParentNoFamilyMvp.IView {

    /**
     * Holds the code read from the arguments in onViewCreated; null or empty means the join dialog
     * is not opened on its own, and the same value is passed into FamilyCodeInputFragment when the
     * dialog is shown.
     */
    private var invitationCode: String? = null

    companion object {
        /**
         * newInstance writes under this key and onViewCreated reads it back, so both must use the
         * same constant.
         */
        private const val ARG_INVITATION_CODE = "EXTRA_INVITATION_CODE"

        /**
         * Passes the code through the arguments Bundle rather than a field, because Android
         * restores fragment arguments when it recreates the fragment, so the code survives a
         * configuration change; a null code is stored as null.
         */
        fun newInstance(invitationCode: String?): ParentNoFamilyFragment {
            val fragment = ParentNoFamilyFragment()
            val args = Bundle().apply { putString(ARG_INVITATION_CODE, invitationCode) }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Uses requireContext, so this throws unless the fragment is attached; the presenter gets the
     * family, user session and app event managers from DatasourceFactory.
     */
    override fun createPresenter(): ParentNoFamilyMvp.IPresenter {
        val familyManager = DatasourceFactory.familyManager(requireContext())
        val userSessionManager = DatasourceFactory.getUserSessionManager(requireContext())
        val appEventsManager = DatasourceFactory.appEventsManager(requireContext())
        return ParentNoFamilyPresenter(familyManager, userSessionManager, appEventsManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_family_parent_without_family, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(getString(R.string.tab_family), false)

        // Read on each view creation, so a recreated view sees the same code again.
        invitationCode = arguments?.let { bundle -> bundle.getString(ARG_INVITATION_CODE, null) }

        view?.findViewById<ThemedTextView>(R.id.txt_description)?.text =
            String.format(getString(R.string.family_parentPresentationDescription))

        // The top and bottom copies of each button run the same presenter action; the safe call
        // makes a click do nothing while there is no presenter.
        view?.findViewById<ThemedButtonView>(R.id.btn_subscribeTop)?.setOnClickListener { presenter?.onSubscribeButtonClicked() }
        view?.findViewById<ThemedTextView>(R.id.btn_open_join_popinTop)?.setOnClickListener { presenter?.onJoinFamilyButtonClicked() }
        view?.findViewById<ThemedButtonView>(R.id.btn_subscribeBottom)?.setOnClickListener { presenter?.onSubscribeButtonClicked() }
        view?.findViewById<ThemedTextView>(R.id.btn_open_join_popinBottom)?.setOnClickListener { presenter?.onJoinFamilyButtonClicked() }

        // Opens the dialog on its own for a deep-linked code; displayJoinFamilyPopin checks for an
        // existing dialog, so a recreated view does not stack a second one.
        if (!TextUtils.isEmpty(invitationCode)) {
            displayJoinFamilyPopin()
        }

        // Sections 1 and 2 need no data, so they are built at once, while section 3 and the FAQ
        // wait for displayInformation.
        displaySection1()
        displaySection2()

        // Called last so that every view the presenter's callbacks touch already exists and is
        // wired.
        presenter?.loadData()
    }

    /*
            IView methods
     */

    override fun openPurchasePage() {
        // Called by the presenter, for example after onSubscribeButtonClicked.
        this.startActivity(NomadPlusPurchaseActivity.getStartingIntent(requireContext()))
    }

    override fun displayJoinFamilyPopin() {
        // The lookup and the show call use the same tag, so a dialog that the child fragment
        // manager restored after recreation is found and not shown twice.
        if (childFragmentManager.findFragmentByTag(FamilyCodeInputFragment.javaClass.simpleName) == null) {
            FamilyCodeInputFragment.newInstance(invitationCode)
                .show(childFragmentManager, FamilyCodeInputFragment.javaClass.simpleName)
        }
    }

    /**
     * Receives the member count from the presenter and builds the two parts that print it: the
     * sixth bullet of section 3 and the answers to FAQ questions 8 and 9.
     */
    override fun displayInformation(maxFamilyMembersCount: Int) {
        displaySection3(maxFamilyMembersCount)
        displayFAQ(maxFamilyMembersCount)
    }

    override fun openParentVideoPresentation() {
        startActivity(InterstitialVideoActivity.getInterstitialParentVideoStartingIntent(requireContext()))
    }

    /**
     * Fills section 1 with five check-mark bullets, in the order of the string resources.
     */
    private fun displaySection1() {
        // Clearing first means a second call on the same view replaces the bullets instead of
        // adding five more.
        view?.findViewById<LinearLayout>(R.id.group_section1_items)?.removeAllViews()
        // The !! needs the layout to contain group_section1_items; each call looks the group up
        // again.
        addBulletItem(
            view?.findViewById(R.id.group_section1_items)!!,
            R.drawable.ic_check_orange_24dp,
            getString(R.string.family_parentPresentation_section1_bulletList_1)
        )
        addBulletItem(
            view?.findViewById(R.id.group_section1_items)!!,
            R.drawable.ic_check_orange_24dp,
            getString(R.string.family_parentPresentation_section1_bulletList_2)
        )
        addBulletItem(
            view?.findViewById(R.id.group_section1_items)!!,
            R.drawable.ic_check_orange_24dp,
            getString(R.string.family_parentPresentation_section1_bulletList_3)
        )
        addBulletItem(
            view?.findViewById(R.id.group_section1_items)!!,
            R.drawable.ic_check_orange_24dp,
            getString(R.string.family_parentPresentation_section1_bulletList_4)
        )
        addBulletItem(
            view?.findViewById(R.id.group_section1_items)!!,
            R.drawable.ic_check_orange_24dp,
            getString(R.string.family_parentPresentation_section1_bulletList_5)
        )
    }

    /**
     * Same pattern as section 1, with five bullets that use the circle icon.
     */
    private fun displaySection2() {
        view?.findViewById<LinearLayout>(R.id.group_section2_items)?.removeAllViews()
        addBulletItem(
            view?.findViewById(R.id.group_section2_items)!!,
            R.drawable.ic_circle_orange_24dp,
            getString(R.string.family_parentPresentation_section2_bulletList_1)
        )
        addBulletItem(
            view?.findViewById(R.id.group_section2_items)!!,
            R.drawable.ic_circle_orange_24dp,
            getString(R.string.family_parentPresentation_section2_bulletList_2)
        )
        addBulletItem(
            view?.findViewById(R.id.group_section2_items)!!,
            R.drawable.ic_circle_orange_24dp,
            getString(R.string.family_parentPresentation_section2_bulletList_3)
        )
        addBulletItem(
            view?.findViewById(R.id.group_section2_items)!!,
            R.drawable.ic_circle_orange_24dp,
            getString(R.string.family_parentPresentation_section2_bulletList_4)
        )
        addBulletItem(
            view?.findViewById(R.id.group_section2_items)!!,
            R.drawable.ic_circle_orange_24dp,
            getString(R.string.family_parentPresentation_section2_bulletList_5)
        )
    }

    /**
     * Underlines and tints the video link, routes its clicks to the presenter, then rebuilds the
     * six section 3 bullets.
     */
    private fun displaySection3(maxFamilyMembersCount: Int) {

        // ORs the underline flag into the existing paint flags, so flags already set on the text
        // stay in place.
        view?.findViewById<ThemedTextView>(R.id.txt_section3_videolink)?.paintFlags =
            view?.findViewById<ThemedTextView>(R.id.txt_section3_videolink)!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        view?.findViewById<TextView>(R.id.txt_section3_videolink)?.let {
            // Tints the link's compound drawables with the theme's main color state list, so the
            // icon follows the current app theme.
            TextViewCompat.setCompoundDrawableTintList(
                it,
                AppThemeManager.getMainColorStateList()
            )
        }
        view?.findViewById<ThemedTextView>(R.id.txt_section3_videolink)
            ?.setOnClickListener { presenter?.onVideoLinkClicked() }

        // Cleared before adding, so a repeated displayInformation call leaves exactly six bullets,
        // not twelve.
        view?.findViewById<LinearLayout>(R.id.group_section3_items)?.removeAllViews()
        addBulletItem(
            view?.findViewById(R.id.group_section3_items)!!,
            R.drawable.ic_circle_orange_24dp,
            getString(R.string.family_parentPresentation_section3_bulletList_1)
        )
        addBulletItem(
            view?.findViewById(R.id.group_section3_items)!!,
            R.drawable.ic_circle_orange_24dp,
            getString(R.string.family_parentPresentation_section3_bulletList_2)
        )
        addBulletItem(
            view?.findViewById(R.id.group_section3_items)!!,
            R.drawable.ic_circle_orange_24dp,
            getString(R.string.family_parentPresentation_section3_bulletList_3)
        )
        addBulletItem(
            view?.findViewById(R.id.group_section3_items)!!,
            R.drawable.ic_circle_orange_24dp,
            getString(R.string.family_parentPresentation_section3_bulletList_4)
        )
        addBulletItem(
            view?.findViewById(R.id.group_section3_items)!!,
            R.drawable.ic_circle_orange_24dp,
            getString(R.string.family_parentPresentation_section3_bulletList_5)
        )
        // The only bullet with a format argument: with maxFamilyMembersCount = 6, the string's
        // placeholder is filled with 6.
        addBulletItem(
            view?.findViewById(R.id.group_section3_items)!!,
            R.drawable.ic_circle_orange_24dp,
            getString(R.string.family_parentPresentation_section3_bulletList_6, maxFamilyMembersCount)
        )
    }

    /**
     * Inflates one bullet row as a TextView, sets its text, and puts the icon at the start edge
     * with no top, end or bottom drawable. Start is the left in left-to-right layouts and the
     * right in right-to-left ones. The parent is passed for layout params with attachToRoot false,
     * so the row is added only once, by addView.
     */
    private fun addBulletItem(parentViewGroup: ViewGroup, resIcon: Int, title: String) {
        val viewItem =
            LayoutInflater.from(requireContext())
                .inflate(R.layout.item_parent_presentation_bullet, parentViewGroup, false) as TextView
        viewItem.text = title
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(viewItem, resIcon, 0, 0, 0)
        parentViewGroup.addView(viewItem)
    }

    private fun displayFAQ(maxFamilyMembersCount: Int) {

        // Builds the 14 question and answer pairs first, before touching any view.
        val items: List<Pair<String, String>> = getFAQItem(maxFamilyMembersCount)

        // Clears the old rows so a repeated call does not show the questions twice; the FAQ title
        // is then made visible, since the list is never empty.
        view?.findViewById<LinearLayout>(R.id.group_faq)?.removeAllViews()
        view?.findViewById<TextView>(R.id.txt_title_faq)?.visibility = View.VISIBLE

        for (item in items) {
            val question = item.first
            val answer = item.second
            // Each row is inflated against group_faq for its layout params but attached only by
            // the addView call below.
            val viewItem =
                LayoutInflater.from(requireContext())
                    .inflate(
                        R.layout.item_family_parent_faq,
                        view?.findViewById(R.id.group_faq),
                        false
                    ) as ViewGroup
            (viewItem.findViewById(com.jaldevan.fonctionpublique.R.id.txt_title) as TextView).text = question
            // The answer and arrow views are captured by the click lambda, so each row toggles
            // only its own answer.
            val answerView = viewItem.findViewById(com.jaldevan.fonctionpublique.R.id.txt_description) as TextView
            answerView.text = answer
            val arrowView = viewItem.findViewById(com.jaldevan.fonctionpublique.R.id.icon_arrow) as View
            view?.findViewById<LinearLayout>(R.id.group_faq)?.addView(viewItem)
            // Tapping a row shows or hides its answer. Hiding sets the arrow to 180 degrees;
            // showing sets it to 0 and reports the question text to the presenter, so only opens
            // are reported, never closes. Whether the first tap opens depends on the answer's
            // starting visibility in item_family_parent_faq.
            viewItem.setOnClickListener {
                if (answerView.visibility == View.VISIBLE) {
                    answerView.visibility = View.GONE
                    arrowView.rotation = 180f
                } else {
                    answerView.visibility = View.VISIBLE
                    arrowView.rotation = 0f
                    presenter?.onFAQQuestionOpened(question)
                }
            }
        }
    }

    /**
     * Returns the FAQ in display order, questions 1 to 14. Only the answers to questions 8 and 9
     * are formatted with maxFamilyMembersCount; the others are plain strings.
     */
    private fun getFAQItem(maxFamilyMembersCount: Int): List<Pair<String, String>> {
        return listOf(
            Pair(
                getString(R.string.family_parentPresentation_question1_title),
                getString(R.string.family_parentPresentation_question1_answer)
            ),
            Pair(
                getString(R.string.family_parentPresentation_question2_title),
                getString(R.string.family_parentPresentation_question2_answer)
            ),
            Pair(
                getString(R.string.family_parentPresentation_question3_title),
                getString(R.string.family_parentPresentation_question3_answer)
            ),
            Pair(
                getString(R.string.family_parentPresentation_question4_title),
                getString(R.string.family_parentPresentation_question4_answer)
            ),
            Pair(
                getString(R.string.family_parentPresentation_question5_title),
                getString(R.string.family_parentPresentation_question5_answer)
            ),
            Pair(
                getString(R.string.family_parentPresentation_question6_title),
                getString(R.string.family_parentPresentation_question6_answer)
            ),
            Pair(
                getString(R.string.family_parentPresentation_question7_title),
                getString(R.string.family_parentPresentation_question7_answer)
            ),
            Pair(
                getString(R.string.family_parentPresentation_question8_title),
                getString(R.string.family_parentPresentation_question8_answer, maxFamilyMembersCount)
            ),
            Pair(
                getString(R.string.family_parentPresentation_question9_title),
                getString(R.string.family_parentPresentation_question9_answer, maxFamilyMembersCount)
            ),
            Pair(
                getString(R.string.family_parentPresentation_question10_title),
                getString(R.string.family_parentPresentation_question10_answer)
            ),
            Pair(
                getString(R.string.family_parentPresentation_question11_title),
                getString(R.string.family_parentPresentation_question11_answer)
            ),
            Pair(
                getString(R.string.family_parentPresentation_question12_title),
                getString(R.string.family_parentPresentation_question12_answer)
            ),
            Pair(
                getString(R.string.family_parentPresentation_question13_title),
                getString(R.string.family_parentPresentation_question13_answer)
            ),
            Pair(
                getString(R.string.family_parentPresentation_question14_title),
                getString(R.string.family_parentPresentation_question14_answer)
            )
        )
    }
}
