/*
 * Hosts the subject-choice dialog. onCreateDialog inflates the layout, wires the close and
 * validate buttons and the radio group, and keeps references to the subject views. Each radio
 * change sends the checked id and three string arrays to the presenter, which calls back
 * displaySubject to show the drawn subject with a reveal animation. The owner learns the outcome
 * through the listener: onValidated on validate, onDialogDismissed on close or cancel.
 */
package com.jaldevan.balthazar.android.ui.oral.video.subject

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.ui.core.mvp.MvpDialogFragment
import com.jaldevan.balthazar.android.utils.AnimateUtils
import com.jaldevan.balthazar.android.utils.UIUtils

class OralSubjectSelectionDialogFragment: MvpDialogFragment<OralSubjectChoiceMvp.IPresenter>(), OralSubjectChoiceMvp.IView {

    /**
     * Set through setListener; each callback is null-checked, so with no listener set, closing and
     * validating only dismiss.
     */
    private var listener: OralSubjectSelectionDialogFragmentListener? = null

    /**
     * These views stay null until onCreateDialog runs; before then, displaySubject's text update
     * is skipped.
     */
    private var txtSubject: TextView? = null

    private var groupSubject: ViewGroup? = null
    private var placeholder: View? = null

    companion object {

        const val REVEAL_ANIMATION_DURATION = 1000
        const val DISAPPEAR_ANIMATION_DURATION = 300

        fun newInstance(): OralSubjectSelectionDialogFragment {

            val args = Bundle()

            val fragment = OralSubjectSelectionDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    interface OralSubjectSelectionDialogFragmentListener {
        fun onValidated()
        fun onDialogDismissed()
    }

    override fun createPresenter(): OralSubjectChoiceMvp.IPresenter {
        val analyticsManager = DatasourceFactory.analyticsManager(context)
        return OralSubjectChoicePresenter(analyticsManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Uses the same dialog theme as the AlertDialog builder below.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_Width80)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Both non-null assertions throw if the fragment is not attached when the dialog is built.
        val context = context!!
        val dialogBuilder = AlertDialog.Builder(context, R.style.AppTheme_Dialog_Width80)

        val layoutInflater = lifecycleActivity!!.layoutInflater
        val dialogLayout = layoutInflater.inflate(R.layout.dialog_oral_subject, null) as ViewGroup

        dialogLayout.findViewById<View>(com.jaldevan.fonctionpublique.R.id.btn_close).setOnClickListener { dismissDialog() }

        // The arrays are passed in a fixed order, so option_2 shows a fond subject, option_3 one
        // from the random array, and any other checked id a reflexion subject.
        dialogLayout.findViewById<RadioGroup>(com.jaldevan.fonctionpublique.R.id.group_choices).setOnCheckedChangeListener { _, checkedId ->

            presenter.onSubjectGroupSelected(
                    checkedId,
                    resources.getStringArray(R.array.nomadplus_oralTraining_videoRecorder_reflexion),
                    resources.getStringArray(R.array.nomadplus_oralTraining_videoRecorder_fond),
                    resources.getStringArray(R.array.nomadplus_oralTraining_videoRecorder_random))
        }

        // Reports onValidated only; dismissAllowingStateLoss does not trigger onCancel, so
        // onDialogDismissed is not also sent.
        dialogLayout.findViewById<View>(com.jaldevan.fonctionpublique.R.id.btn_validate).setOnClickListener {
            listener?.onValidated()
            dismissAllowingStateLoss()
        }

        groupSubject = dialogLayout.findViewById(R.id.group_subject)
        txtSubject = dialogLayout.findViewById(R.id.txt_subject)
        // The placeholder is later cast to TextView, so txt_placeholder must be a TextView in the
        // layout.
        placeholder = dialogLayout.findViewById(R.id.txt_placeholder)

        dialogLayout.findViewById<TextView>(R.id.txt_intro).text = UIUtils.getLabelWithSmiley(context,
                R.string.nomadplus_oralTraining_videoRecorder_subjectPopin_intro_text,
                R.string.nomadplus_oralTraining_videoRecorder_subjectPopin_intro_text_no_smiley)

        (placeholder as TextView).text = UIUtils.getLabelWithSmiley(context,
                R.string.nomadplus_oralTraining_videoRecorder_subjectPopin_intro_text_placeholder_smiley,
                R.string.nomadplus_oralTraining_videoRecorder_subjectPopin_intro_text_placeholder_no_smiley)

        dialogBuilder.setCancelable(false)
        dialogBuilder.setView(dialogLayout)

        val dialog = dialogBuilder.create()
        dialog.setCancelable(false)
        // A touch outside cancels the dialog, which reaches onCancel and so notifies
        // onDialogDismissed.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onDialogDismissed()
    }

    /**
     * Close-button path: notifies the listener itself, because dismissing does not go through
     * onCancel.
     */
    fun dismissDialog() {
        listener?.onDialogDismissed()
        dismissAllowingStateLoss()
    }

    fun setListener(listener: OralSubjectSelectionDialogFragmentListener) {
        this.listener = listener
    }

    override fun displaySubject(text: String) {

        txtSubject?.text = text

        // The exit animation runs only while the placeholder is visible; the subject group's
        // reveal animation runs on every call.
        if (placeholder != null && placeholder?.visibility == View.VISIBLE) {
            AnimateUtils.exitRevealAnimation(placeholder, DISAPPEAR_ANIMATION_DURATION, 0)
        }

        AnimateUtils.enterRevealAnimate(groupSubject, REVEAL_ANIMATION_DURATION, 0, true)
    }

}
