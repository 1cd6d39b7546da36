/*
 * Defines the contract between the locked screen's fragment and its presenter. The presenter
 * receives the category, clicks and subscription changes, and answers through the view's display
 * and navigation calls.
 */
package com.jaldevan.balthazar.android.ui.main.annals.locked

import com.jaldevan.balthazar.android.core.datasources.ContentCallback
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface AnnalOrEssentialLockedMvp {

    interface IView : Mvp.IView {
        fun displayTitle(title: String)
        fun displayData(thumnailMediaFile: MediaWithFile?, isEssential: Boolean, singleProductConfigured: Boolean)
        fun redirectToNomadPlusTab()
        fun openSubscriptionPage(productPageId: String?)
        fun openLibraryBookPage(libraryBook: LibraryBook)
        fun openAnnalOrEssentialAfterUnlockedBySubscription(category: Category?)
    }

    interface IPresenter : Mvp.IPresenter<IView> {
        fun loadData(annalOrEssentialCategory: Category?)
        fun onSubscribeButtonClicked()
        /**
         * Fetches a thumbnail file that is not yet on disk and passes the result to the callback,
         * which the view uses to show the blurred image.
         */
        fun getMissingThumbnailFile(mediaFile: MediaWithFile?, callback: ContentCallback<MediaWithFile>)
        fun onNomadPlusSubscriptionStatusChanged()
    }

}
