/*
 * Loads the first instructions post and hands its title and content to the view as mustache data.
 */
package com.jaldevan.balthazar.android.ui.main.instructions

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData

class InstructionsDialogPresenter(private val contentDatasource: ILibraryBookContentDatasource,
                                  private val sharedPrefs: SharedPreferencesUtils)
    : BasePresenter<InstructionsMvp.IView>(), InstructionsMvp.IPresenter {

    override fun loadData() {
        // The flag is recorded before the lookup, so it is set even when no instructions post
        // exists and the view is left unchanged; each call from the fragment's resume sets it
        // again.
        sharedPrefs.setInstructionsPopupDisplayed(true)
        val post = contentDatasource.getFirstPostForContentType(ContentType.INSTRUCTIONS)
        if (post != null) {
            view?.setContent(post.title, SimpleMustacheData.create("", post.content))
        }
    }
}
