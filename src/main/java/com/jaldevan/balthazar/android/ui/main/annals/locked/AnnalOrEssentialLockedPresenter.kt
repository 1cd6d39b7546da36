/*
 * Backs the screen for a locked annal or essential. loadData stores the category, shows a title at
 * once, then loads a thumbnail on a background dispatcher and hands it to the view with the
 * essential flag and the single-product setting. The stored parentCategory is shared state that
 * the subscribe click and the subscription-change handler read later, so loadData must run first.
 * Before that, the click passes null to the vendor lookup and the status handler does nothing.
 */
package com.jaldevan.balthazar.android.ui.main.annals.locked

import com.jaldevan.balthazar.android.core.datasources.ContentCallback
import com.jaldevan.balthazar.android.core.datasources.ContentLockStatus
import com.jaldevan.balthazar.android.core.datasources.ContentLockedManager
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.utils.AppEventsManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AnnalOrEssentialLockedPresenter(contentDatasource: ILibraryBookContentDatasource,
                                      val libraryBookManager: LibraryBookManager,
                                      val appEventsManager: AppEventsManager,
                                      val nomadPlusManager: INomadPlusManager,
                                      private val contentLockedManager: ContentLockedManager)
    : BaseCoroutinePresenter<AnnalOrEssentialLockedMvp.IView>(), AnnalOrEssentialLockedMvp.IPresenter {

    private val contentDatasource: ILibraryBookContentDatasource

    init {
        this.contentDatasource = contentDatasource
    }

    /**
     * Only loadData sets this, and only with a non-null category.
     */
    private var parentCategory: Category? = null

    override fun loadData(annalOrEssentialCategory: Category?) {
        annalOrEssentialCategory?.let {
            parentCategory = it

            var title = annalOrEssentialCategory.title ?: ""
            // For essentials, the title of the first subject post takes precedence when not empty
            if (ContentType.ESSENTIAL == it.contentType) {
                val firstSubject = contentDatasource.getCategoryPostChildren(annalOrEssentialCategory).firstOrNull {
                    it.contentType == ContentType.SUBJECT
                }
                // A null or empty subject title keeps the category title, which becomes "" when
                // null.
                if (firstSubject?.title?.isNotEmpty() == true) {
                    title = firstSubject.title!!
                }
            }
            view?.displayTitle(title)

            // When uiScope returns null nothing is launched and displayData is never called,
            // though the title above is still shown.
            uiScope?.launch {
                // The datasource reads run off the UI thread, and the view calls below resume in
                // uiScope.
                val mediaWithFile = withContext(dispatcherBackground) {
                    loadThumbnailMedia(annalOrEssentialCategory)
                }

                // isEssential comes from parentCategory, not the argument. A second loadData
                // before this finishes makes it report the newer category's type.
                view?.displayData(mediaWithFile,
                        isEssential = ContentType.ESSENTIAL == parentCategory?.contentType,
                        singleProductConfigured = nomadPlusManager.isSingleProductConfigured())
            }
        }
    }

    override fun onSubscribeButtonClicked() {
        // Single-product setups go to the Nomad Plus tab instead of a vendor-specific subscription
        // page.
        if (nomadPlusManager.isSingleProductConfigured()) {
            view?.redirectToNomadPlusTab()
        } else {
            view?.openSubscriptionPage(libraryBookManager.getProductVendorIdForCategory(parentCategory))
        }
    }

    /**
     * Only the first post's first media is looked at. It returns null when the category has no
     * posts or that post has no media, even if later posts have media.
     */
    private fun loadThumbnailMedia(annalCategory: Category) : MediaWithFile? {
        val firstPost = contentDatasource.getCategoryPostChildren(annalCategory).firstOrNull()
        firstPost?.let {
            val firstPostMedia = it.mediaList().firstOrNull()
            firstPostMedia?.let {
                return contentDatasource.getMediaThumbnailWithFile(it.id)
            }
        }
        return null
    }

    /**
     * A null media file does nothing, and the callback is never called.
     */
    override fun getMissingThumbnailFile(mediaFile : MediaWithFile?, callback: ContentCallback<MediaWithFile>) {
        mediaFile?.let {
            contentDatasource.fetchMediaThumbnailFile(it, callback)
        }
    }

    override fun onNomadPlusSubscriptionStatusChanged() {
        parentCategory?.let {
            val contentLockedStatus = contentLockedManager.getCategoryLockedStatus(it, it.contentType)
            // Any status other than LOCKED opens the content. A change that leaves it locked keeps
            // the user here.
            if (ContentLockStatus.LOCKED != contentLockedStatus) {
                view?.openAnnalOrEssentialAfterUnlockedBySubscription(it)
            }
        }
    }

}
