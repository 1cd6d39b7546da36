/*
 * Shows a dialog with the instructions post: the fragment inflates a title and a web view, and on
 * every resume asks its presenter to load data, which calls back into setContent to fill both. The
 * view fields are only set in onCreateDialog, and setContent reaches them through safe calls, so a
 * call before that leaves the dialog unchanged. The OK button dismisses the dialog, and so do back
 * presses and outside touches, because cancelability is switched on for the built dialog.
 */
package com.jaldevan.balthazar.android.ui.main.instructions

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.ui.core.mvp.MvpDialogFragment
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData

class InstructionsDialogFragment : MvpDialogFragment<InstructionsMvp.IPresenter>(), InstructionsMvp.IView {

    private var txtTitle: TextView? = null
    private var webview: BalthazarWebView? = null

    /**
     * Builds the presenter from the library content datasource and the shared preferences helper;
     * it needs an attached fragment, because context is force-unwrapped.
     */
    override fun createPresenter(): InstructionsMvp.IPresenter {
        val contentDatasource = DatasourceFactory.libraryBookContentDatasource(context)
        val sharedPreferencesUtils = SharedPreferencesUtils.getInstance(context!!)
        return InstructionsDialogPresenter(
                contentDatasource,
                sharedPreferencesUtils
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!)
        val inflater = getLifecycleActivity()!!.layoutInflater
        val view = inflater.inflate(R.layout.dialog_post, null) as ViewGroup
        view.findViewById<View>(R.id.btn_ok).setOnClickListener { dismissAllowingStateLoss() }
        webview = view.findViewById<View>(R.id.content_web_view) as BalthazarWebView
        txtTitle = view.findViewById(R.id.txt_title)
        builder.setCancelable(false)
        builder.setView(view)
        val alertDialog = builder.create()
        // These calls on the created dialog come after the builder's setting, so the dialog ends
        // up cancelable.
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)
        return alertDialog
    }

    override fun onResume() {
        super.onResume()
        presenter?.loadData()
    }

    override fun setContent(title: String?, mustacheItem: SimpleMustacheData) {
        txtTitle?.text = title
        webview?.loadMustacheTemplate(BalthazarWebViewTemplate.MATHJAX_DEFAULT, mustacheItem)
    }

    companion object {
        fun newInstance(): InstructionsDialogFragment {
            val args = Bundle()
            val fragment = InstructionsDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
