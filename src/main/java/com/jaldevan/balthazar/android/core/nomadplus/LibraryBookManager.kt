/*
 * Tracks which library book the app displays, lists the member's library books, and removes their
 * local content and media. One shared instance, built through getInstance, reads the member's
 * content list from the logged user's profile in getUserContentToSync. Most other queries filter
 * that list by UserSynchroContentType, among them main content, the current book, the switcher
 * list and the added and adaptive ids. A switch stores the new id first, posts a before-switch
 * event, clears cached results, loads content for the new book and then posts a switched event.
 * Adding or removing a book sends the whole id list to the server and then fetches the profile
 * again, so later reads see the change. When the profile has no content list, older profile fields
 * and a private preferences file serve as the fallback.
 */
package com.jaldevan.balthazar.android.core.nomadplus

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import com.google.gson.internal.LinkedTreeMap
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.datasources.events.LibraryBookBeforeSwitchEvent
import com.jaldevan.balthazar.android.core.datasources.events.LibraryBookDeletedEvent
import com.jaldevan.balthazar.android.core.datasources.events.LibraryBookSwitchedEvent
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorage
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.CategoryLibraryType
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.core.model.user.UserProfile
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContent
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContentType
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContentType.ADAPTIVE_CONTENT
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContentType.ADDED_CONTENT
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContentType.CHILDREN_CONTENT
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContentType.MAIN_CONTENT
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContentType.PREVIOUS_CONTENT
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * The constructor is private, so instances come only from getInstance in the companion object,
 * which keeps a single instance for the process.
 */
class LibraryBookManager private constructor(
        ctx: Context,
        private val sharedPreferencesUtils: SharedPreferencesUtils,
        private val contentDatasource: IContentDatasource,
        private val contentProgressionManager: IContentProgressionManager,
        private val staticContentManager: IStaticContentManager,
        private val dynamicContentManager: IDynamicContentManager,
        private val userSessionManager: UserSessionManager,
        private val networkManager : NetworkManager) {

    /**
     * Held only in memory, so it starts false again whenever the process restarts.
     * setNeedFreeLibraryBook sets it and onFreeLibraryBookSelected clears it.
     */
    private var isFreeLibraryBookMode: Boolean = false

    /**
     * These keys live in the private preferences file opened by getSharedPreferencesInternal, not
     * in SharedPreferencesUtils. DOWNLOADED_BOOKS_IDS holds ids joined by ';'.
     */
    private val DOWNLOADED_BOOKS_IDS = "DOWNLOADED_BOOKS_IDS"
    private val LAST_ASSOCIATED_APP_ID = "LAST_ASSOCIATED_APP_ID"

    /**
     * Library tab title, kept in memory only between setMenuLibraryName and getMenuLibraryName.
     */
    private var tabLibraryTitle: String? = null

    /**
     * Keeping the application context rather than ctx means the long-lived instance holds no
     * reference to a short-lived activity.
     */
    val context : Context = ctx.applicationContext

    private var sharedPreferences: SharedPreferences? = null

    /**
     * Opens the private preferences file on the first call and caches it in sharedPreferences, so
     * the context argument only matters on that first call.
     */
    private fun getSharedPreferencesInternal(context: Context): SharedPreferences? {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("DEBUG_PREFS", Context.MODE_PRIVATE)
        }
        return sharedPreferences
    }

    fun getUserSessionManager(): UserSessionManager {
        return userSessionManager
    }

    /**
     * Switches on the caller's thread. The previous id is read before the new one is stored so
     * that the before-switch event can carry both. That event is skipped only for
     * SWITCH_LIBRARY_BOOK_AFTER_FIRST_DOWNLOAD. Cached progression results and edito content are
     * cleared before the new book's content is loaded, so screens do not read results left from
     * the old book. LibraryBookSwitchedEvent comes last, once the content is ready.
     */
    fun switchToLibraryBook(libraryBookId: String?, switchMode: Int) {

        val currentLibraryBookDisplayed = sharedPreferencesUtils.getCurrentLibraryBookDisplayed()
        sharedPreferencesUtils.setCurrentLibraryBookDisplayed(libraryBookId)

        if (switchMode != SWITCH_LIBRARY_BOOK_AFTER_FIRST_DOWNLOAD) {
            EventBus.getDefault().post(LibraryBookBeforeSwitchEvent(currentLibraryBookDisplayed, libraryBookId))
        }

        contentProgressionManager.invalidateCachedContentResults()
        staticContentManager.clearEditoContent()
        staticContentManager.initContentForSwitchedLibraryBook(libraryBookId)

        EventBus.getDefault().post(LibraryBookSwitchedEvent(switchMode))
    }

    /**
     * Same steps as switchToLibraryBook, split across threads. The stored id and the before-switch
     * event happen at once on the caller's thread. Cache clearing and content loading run on the
     * io scheduler. LibraryBookSwitchedEvent is posted only from onComplete, so if the background
     * work throws, onError receives it and no switched event is posted.
     */
    fun switchToLibraryBookBackground(libraryBookId: String?, switchMode: Int) {

        val currentLibraryBookDisplayed = sharedPreferencesUtils.getCurrentLibraryBookDisplayed()
        sharedPreferencesUtils.setCurrentLibraryBookDisplayed(libraryBookId)

        if (switchMode != SWITCH_LIBRARY_BOOK_AFTER_FIRST_DOWNLOAD) {
            EventBus.getDefault().post(LibraryBookBeforeSwitchEvent(currentLibraryBookDisplayed, libraryBookId))
        }

        val myObservable = Observable.create { subscriber: ObservableEmitter<Boolean?> ->
            Timber.d("Reloading LibraryBook in Background after sync")
            contentProgressionManager.invalidateCachedContentResults()
            staticContentManager.clearEditoContent()
            staticContentManager.initContentForSwitchedLibraryBook(libraryBookId)
            subscriber.onNext(true)
            subscriber.onComplete()
        }

        // subscribeOn moves the reload off the caller's thread, and observeOn brings onComplete,
        // and with it the event post, back to the main thread.
        myObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean?> {
                    override fun onNext(aBoolean: Boolean) {}
                    override fun onComplete() {
                        EventBus.getDefault().post(LibraryBookSwitchedEvent(switchMode))
                    }

                    override fun onError(e: Throwable) {}
                    override fun onSubscribe(d: Disposable) {}
                })
    }

    /**
     * A book counts as available when static content holds a category whose id is the book id.
     */
    fun isLibraryBookContentAvailable(libraryBookId: String): Boolean {
        return staticContentManager.isCategoryExists(libraryBookId)
    }

    /**
     * Order matters here. Local content and media go first. Then, if this book was the one
     * displayed, the app switches back to main content. Only after that is LibraryBookDeletedEvent
     * posted. A book in the free zip keeps its files but still triggers the switch and the event.
     */
    fun deleteLibraryBook(libraryBookId: String) {
        doDeleteLibraryBookLocal(libraryBookId)
        checkDeleteLibraryBookWasCurrentLibraryBookDisplayed(libraryBookId)
        EventBus.getDefault().post(LibraryBookDeletedEvent())
    }

    /**
     * Compares against the stored preference directly rather than getCurrentLibraryBookDisplayed,
     * so when no id is stored, no switch happens even if the deleted id is the main content.
     */
    private fun checkDeleteLibraryBookWasCurrentLibraryBookDisplayed(libraryBookId: String) {
        if (sharedPreferencesUtils.getCurrentLibraryBookDisplayed() == libraryBookId) {
            switchBackToMainContent()
        }
    }

    fun resetCurrentLibraryBookDisplayed() {
        sharedPreferencesUtils.setCurrentLibraryBookDisplayed(null)
    }

    /**
     * Uses getMainContentLibraryBookId, which is null when the profile has no main or children
     * entry; the switch then stores null as the displayed book.
     */
    fun switchBackToMainContent() {
        switchToLibraryBook(getMainContentLibraryBookId(), SWITCH_LIBRARY_BOOK_FROM_SWITCHER)
    }

    private fun doDeleteLibraryBookLocal(libraryBookId: String) {
        deleteLibraryBookContentAndMedias(libraryBookId)
    }

    /**
     * Books listed in the free zip are left untouched, content and media alike; every other book
     * loses its content first and its media second.
     */
    private fun deleteLibraryBookContentAndMedias(libraryBookId: String) {
        if (!isLibraryBookDownloadedInFreeZip(libraryBookId)) {
            staticContentManager.deleteLibraryBookContent(libraryBookId)
            deleteMediasForLibraryBook(libraryBookId)
        }
    }

    /**
     * Public, so that media can also be removed apart from content. The dynamic content manager
     * picks the ids, and the static content manager removes the files.
     */
    fun deleteMediasForLibraryBook(libraryBookId: String) {
        // Only the media files of this library book that are safe to delete are removed
        val mediasIdsSafeToDelete = dynamicContentManager.getMediasIdsSafeToDelete(libraryBookId)
        staticContentManager.deleteUnusedMediaFilesAfterLibraryBookDelete(mediasIdsSafeToDelete, libraryBookId)
    }


    /**
     * Delete LibraryBooks not used anymore by connected member
     */
    fun cleanOldLibraryBooksAndMedias () {

        //1) Delete Library Books (Content + Media files) Not used anymore in /profile and App anymore
        try {

            // Set difference between the ids in the content database and every id the app still
            // uses (free zip, premium zip and profile content). Example: database [a, b, c] and
            // in-use [a, c] leave [b] to delete.
            val activeLibraryBooksInApp = getAllLibraryBooksIdsInApplication()
            val libraryBooksInOldContentDatabase = staticContentManager.getLibraryBookIdsInContentDatabase()
            val cleanupLibraryBooks = libraryBooksInOldContentDatabase.minus(activeLibraryBooksInApp).filterNotNull()

            Timber.i("LibraryBooks not used by member anymore to delete :" + cleanupLibraryBooks + " ")
            for (libraryBookId in cleanupLibraryBooks) {
                Timber.i("Deleting unused library book "+ libraryBookId + "...")
                // Each deletion may switch back to main content and posts its own deleted event,
                // so cleaning three books posts three events. An exception stops the remaining
                // deletions, but the media step below still runs.
                deleteLibraryBook(libraryBookId)
            }
        } catch (e : Exception) {
            Timber.i("Error cleaning old library books...")
        }

        //2) Clean orphan media & Thumnails in FilesDir
        try {
            // Kept in its own try block so that a failure in the book cleanup above does not
            // prevent orphan media removal, and the reverse.
            staticContentManager.deleteUnreferencedMediaFiles()
        } catch (e : Exception) {
            Timber.i("Error cleaning old media files...")
        }
    }

    /**
     * Clears the displayed book and both zip update timestamps, so the next session starts with no
     * stored book and no stored zip update time.
     */
    fun onUserLogout() {
        sharedPreferencesUtils.setCurrentLibraryBookDisplayed(null)
        sharedPreferencesUtils.setLastLibraryBooksZipUpdatedAt(null)
        sharedPreferencesUtils.setFreeLastLibraryBooksZipUpdatedAt(null)
    }

    /**
     * When the demo flag resource is true, expiry changes nothing. Otherwise only the non-free zip
     * timestamp is cleared (the free one stays), and the app returns to main content unless it
     * already shows it.
     */
    fun onNomadPlusAccessExpired() {
        if (context.getResources().getBoolean(R.bool.isNomadPlusLibraryBookDemoEnabled)) {
            return
        }
        sharedPreferencesUtils.setLastLibraryBooksZipUpdatedAt(null)
        if (!isCurrentLibraryBookDisplayedMainContent()) {
            switchBackToMainContent()
        }
    }

    /**
     * Unlike onNomadPlusAccessExpired, this ignores the demo flag and keeps the stored timestamps;
     * it only moves back to main content.
     */
    fun onNomadPlusAccessExpiredDateButProfileNotRefreshed() {
        Timber.i("expiration date but we dont know yet it has been renewed or not yet, switch to main content for now")
        if (!isCurrentLibraryBookDisplayedMainContent()) {
            switchBackToMainContent()
        }
    }

    /**
     * Utility method to convert the library (List of boxes & LibraryBook) into a Map<String, LibraryItem>
     * This allows fast access by Id.
     *
     * WARNING : '<String, LibraryItem>' is mapping id between App ids (e.g '12') and LibraryItem (Box or LibreryBook)
     */

    fun transformLibraryToMap(mapResult: MutableMap<String, LibraryItem>, rootBoxes: List<LibraryItem>?) {
        // A null list ends the recursion. Boxes are stored and then descended into, books are
        // stored as leaves, and items of any other type are skipped. A null id throws, and a
        // repeated id overwrites the earlier entry. Example: root [box 1 containing book 12, book
        // 13] yields keys 1, 12 and 13.
        if (rootBoxes == null) {
            return
        }
        for (item in rootBoxes) {
            if (item is LibraryBox) {
                val box: LibraryBox = item
                mapResult.put(box.id!!, item)
                transformLibraryToMap(mapResult, box.children)
            } else if (item is LibraryBook) {
                mapResult.put(item.id!!, item)
            }
        }
    }

    /**
     * Null when the id is unknown or names a box rather than a book.
     */
    private fun getLibraryBookShortTitle(libraryBookId: String): String? {
        val libraryBook = getLibraryBookById(libraryBookId)
        return if (libraryBook is LibraryBook) {
            (libraryBook as LibraryBook).safeShortTitle
        } else null
    }

    /**
     * Rebuilds the full map from the library tree on every call and returns whatever item has the
     * id, box or book. getUserContentToSync runs one such lookup per profile entry.
     */
    fun getLibraryBookById(bookId: String): LibraryItem? {
        val mapLibrary = HashMap<String, LibraryItem>()
        this.transformLibraryToMap(mapLibrary, contentDatasource.getLibraryRootChildren(false))
        return mapLibrary[bookId]
    }

    /**
     * Library item targeted by a library book deeplink : the book itself, or its parent box when
     * the box above that parent sits in a shelf
     */
    fun getLibraryItemForLibraryBookDeeplink(bookId: String): LibraryItem? {
        // Example: book B sits in box P, P sits in box Q, and Q's parent has type "shelf", so P is
        // returned. If any lookup fails, or Q has no parent, or that parent is not a shelf, B
        // itself is returned. A box id returns the box, and an unknown id returns null.
        val libraryItem = getLibraryBookById(bookId)

        if (libraryItem is LibraryBook) {
            // Walk up parent -> parent of parent to find a shelf
            if ((libraryItem as LibraryBook).parentBox?.id != null) {
                val firstLevelParent = getLibraryBookById((libraryItem as LibraryBook).parentBox!!.id!!)

                if (firstLevelParent?.parentBox?.id != null) {
                    val secondLevelParent = getLibraryBookById(firstLevelParent.parentBox!!.id!!)

                    if (secondLevelParent?.parentBox?.id != null) {
                        if (secondLevelParent.parentBox?.type == "shelf") {
                            return firstLevelParent
                        }
                    }
                }
            }
            return libraryItem
        } else if (libraryItem is LibraryBox) {
            return libraryItem
        }

        return null
    }

    fun getLibraryBookSize(bookId: String): Long {

        // Adds up the lengths of the top-level regular files whose name equals one of the book's
        // media ids, in the media folder and then in the thumbnail folder. A missing folder makes
        // listFiles return null and adds nothing. Example: media files of 3000 and 500 bytes plus
        // one matching 200-byte thumbnail give 3700.
        val allMediasForBook = staticContentManager.getAllMediasIds(bookId)

        var size: Long = 0

        // Medias
        val handyMediaFilesFolder = File(FileContentStorage.getMediaFilesDir(context).absolutePath)
        handyMediaFilesFolder.listFiles()?.forEach { file ->
            if (file.isFile && allMediasForBook.contains(file.name)) {
                size += file.length()
            }
        }

        // Thumbnails
        val mediasThumbnailsFolder = File(FileContentStorage.getMediaThumbnailsFilesDir(context).absolutePath)
        mediasThumbnailsFolder.listFiles()?.forEach { file ->
            if (file.isFile && allMediasForBook.contains(file.name)) {
                size += file.length()
            }
        }

        return size
    }

    /**
     * Looks up the id mapped to this type in the app configurations, then resolves it in the
     * library tree. Null when the configurations, the mapping or the item is missing.
     */
    fun getLibraryBookForType(categoryLibraryType: CategoryLibraryType): LibraryItem? {
        val appConfigurations = contentDatasource.appConfigurations

        val libraryBookId = appConfigurations?.libraryBooksIds()?.get(categoryLibraryType)
        return if (libraryBookId != null) {
            getLibraryBookById(libraryBookId)
        } else null
    }

    /**
     * Never returns null: missing configurations and a type with no id both give an empty string,
     * so callers must test for emptiness instead of null.
     */
    fun getLibraryBookIdForType(categoryLibraryType: CategoryLibraryType): String {
        val appConfigurations = contentDatasource.appConfigurations

        var libraryBookId: String? = ""

        if (appConfigurations != null) {
            libraryBookId = appConfigurations?.libraryBooksIds()?.get(categoryLibraryType)
            if (libraryBookId == null) {
                libraryBookId = ""
            }
        }
        return libraryBookId!!
    }
    
    fun setMenuLibraryName(tabLibraryTitle: String?) {
        this.tabLibraryTitle = tabLibraryTitle
    }

    fun getMenuLibraryName(): String? {
        return tabLibraryTitle
    }

    /**
     * A value cached in preferences wins. Only when that value is null are the root children
     * fetched (passing true) and checked for being non-empty; the fetched answer is not stored
     * back.
     */
    fun hasLibraryRootBoxChildrenToDisplay(): Boolean {
        var hasLibraryBoxesToDisplay = sharedPreferencesUtils.hasLibraryRootBoxChildren()
        if (hasLibraryBoxesToDisplay == null) {
            val rootBoxChildren = contentDatasource.getLibraryRootChildren(true)
            hasLibraryBoxesToDisplay = rootBoxChildren != null && !rootBoxChildren.isEmpty()
        }
        return hasLibraryBoxesToDisplay
    }

    // Free library book
    fun onFreeLibraryBookSelected(libraryBook: LibraryBook) {
        sharedPreferencesUtils.setAdamAppId(libraryBook.id)
        contentDatasource.setAdamApiKey(libraryBook.cachedApiKey)
        setNeedFreeLibraryBook(false)
    }

    fun needFreeLibraryBook(): Boolean {
        return isFreeLibraryBookMode
    }

    /**
     * Entering the mode also clears the stored displayed book, so getCurrentLibraryBookDisplayed
     * falls back to main content. Leaving the mode clears nothing.
     */
    fun setNeedFreeLibraryBook(need: Boolean) {
        isFreeLibraryBookMode = need
        if (need) {
            // need to forget current free library book
            sharedPreferencesUtils.setCurrentLibraryBookDisplayed(null)
        }
    }

    /**
     * Tries the category's appId first, then its fromLibraryBookId, skipping null or empty ids.
     * Example: appId names a box (which has no product) and fromLibraryBookId names a book
     * unlocked by [p1, p2], so the result is p1. Null when neither yields a product.
     */
    fun getProductVendorIdForCategory(category: Category?): String? {

        var productVendorId: String? = null
        val currentLibraryId = category?.appId

        if (!currentLibraryId.isNullOrEmpty()) {
            productVendorId = getProductVendorIdForLibraryBook(currentLibraryId)
        }

        if (productVendorId == null) {
            val currentLibraryBookId = category?.fromLibraryBookId
            if (!currentLibraryBookId.isNullOrEmpty()) {
                productVendorId = getProductVendorIdForLibraryBook(currentLibraryBookId)
            }
        }
        return productVendorId
    }

    /**
     * Only a LibraryBook carries products. A box, an unknown id or an empty product list gives
     * null.
     */
    fun getProductVendorIdForLibraryBook(libraryBookId: String): String? {
        val libraryBook = getLibraryBookById(libraryBookId)
        var productId: String? = null
        if (libraryBook is LibraryBook) {
            val libraryBookCasted: LibraryBook = libraryBook as LibraryBook
            // first product unlocking the library book
            if (libraryBookCasted != null && libraryBookCasted.unlockedByProducts != null && !libraryBookCasted.unlockedByProducts!!.isEmpty()) {
                productId = libraryBookCasted.unlockedByProducts!![0]
            }
        }
        return productId
    }

    /**
     * Reads through the SharedPreferencesUtils singleton rather than the injected instance. Null
     * entries are dropped and a missing list becomes empty; the premium variant below works the
     * same way.
     */
    private fun getLibraryBooksIdsInFreeZip(): List<String> {
        val appIds = SharedPreferencesUtils.getInstance(context).getFreeLibraryBooksIdsInFreeZip()
        return appIds?.filterNotNull() ?: emptyList<String>()
    }

    private fun getLibraryBooksIdsInPremiumZip(): List<String> {
        val appIds = SharedPreferencesUtils.getInstance(context).getLibraryBooksIdsInPremiumZip()
        return appIds?.filterNotNull() ?: emptyList<String>()
    }

    /**
     * A null or empty id is never counted as being in the free zip; otherwise the stored free zip
     * list is searched, and a missing list gives false.
     */
    fun isLibraryBookDownloadedInFreeZip(libraryBookId: String?): Boolean {
        if (!TextUtils.isEmpty(libraryBookId)) {
            val libraryBooksInFreeZip = sharedPreferencesUtils.getFreeLibraryBooksIdsInFreeZip()
            return if (libraryBooksInFreeZip != null) {
                libraryBooksInFreeZip.contains(libraryBookId)
            } else false
        }
        return false
    }

    // True when the category's app id is one of the library books of the app configuration
    fun isInForceSyncedLibraryBook(category: Category?): Boolean {
        // Checks the category's appId against all values of the type-to-id map in the app
        // configurations; a null category, appId or configuration gives false.
        val currentLibraryId = category?.appId
        if (currentLibraryId != null) {
            val allLibraryBooksIds = contentDatasource.appConfigurations?.libraryBooksIds()?.values
            if (allLibraryBooksIds?.contains(currentLibraryId) == true) {
                return true
            }
        }
        return false
    }

    //
    // ====================================  Adaptive LibraryBooks  ======================================================

    fun getAdaptiveUserContentIds() : List<String> {
        // Keeps ADAPTIVE_CONTENT entries that have an id, in profile order.
        return getUserContentToSync().filter { it.type == ADAPTIVE_CONTENT }.mapNotNull { it.libraryBookId }
    }

    /**
     * A null id does nothing and never calls back. An id already present succeeds at once with no
     * network call. Otherwise the adaptive list plus the new id is sent without duplicates, and on
     * success the profile is fetched again before the caller hears back, so later reads of
     * getUserContentToSync include the new entry.
     */
    fun addAdaptiveLibraryBook(libraryBookId: String?, callback: NetworkCallback<Void?>) {
        if (libraryBookId != null) {
            var adaptiveLibraryBooksDownloaded = getAdaptiveUserContentIds().toMutableList()
            if (!adaptiveLibraryBooksDownloaded.contains(libraryBookId)) {
                adaptiveLibraryBooksDownloaded.add(libraryBookId)
                networkManager.updateMemberAdaptiveLibraryBookIds(adaptiveLibraryBooksDownloaded.distinct(), object : NetworkCallback<Void?> {
                    override fun onSuccess(aVoid: Void?) {
                        onLibraryBookAddedOrRemovedSynced(callback)
                    }

                    override fun onError(error: Error) {
                        callback.onError(error)
                    }
                })
            } else {
                callback.onSuccess(null)
            }
        }
    }

    /**
     * Hands the fresh profile to the session manager before notifying the parent. If the profile
     * fetch fails, the parent receives that error even though the server update itself succeeded.
     */
    private fun onLibraryBookAddedOrRemovedSynced(parentCallback : NetworkCallback<Void?>?) {
        networkManager.getUserProfile(object : NetworkCallback<UserProfile> {
            override fun onSuccess(userProfile: UserProfile) {
                getUserSessionManager().updatedUserProfile(userProfile)
                parentCallback?.onSuccess(null)
            }
            override fun onError(error: Error) {
                parentCallback?.onError(error)
            }
        })
    }

    /** ====================================  Added Library Books
     *
     * Get Manually Added content (userContent of type ADDED_CONTENT)
     **/
    fun getAddedUserContentIds() : List<String> {
        // The ids come from getUserContentToSync. When the profile has no userContent list, they
        // include the old addedAppIds field through the compat fallback.
        return getUserContentToSync().filter { it.type ==  ADDED_CONTENT}.mapNotNull { it.libraryBookId }
    }

    /**
     * forDeletion chooses between adding and removing. Either way the server is called only when
     * the list actually changes; otherwise the call succeeds at once. A null id does nothing and
     * never calls back. The whole resulting list is sent, not just the change.
     */
    fun updatedMemberAddedLibraryBooks(libraryBookId: String?, forDeletion : Boolean, callback: NetworkCallback<Void?>) {
        if (libraryBookId != null) {
            var addedLibraryBooksIds = getAddedUserContentIds().toMutableList()

            if (!forDeletion) {
                if (!addedLibraryBooksIds.contains(libraryBookId)) {
                    addedLibraryBooksIds.add(libraryBookId)
                    doUpdateMemberLibraryBookIds(addedLibraryBooksIds, callback)
                } else {
                    // Do not resave (already saved)
                    callback.onSuccess(null)
                }
            } else {
                if (addedLibraryBooksIds.contains(libraryBookId)) {
                    addedLibraryBooksIds.remove(libraryBookId)
                    doUpdateMemberLibraryBookIds(addedLibraryBooksIds, callback)
                } else {
                    // Cannot delete an already deleted library book
                    callback.onSuccess(null)
                }
            }
        }
    }

    /**
     * Sends the list without duplicates. On success it fetches the profile again through
     * onLibraryBookAddedOrRemovedSynced before calling back, so the callback's success means the
     * session already holds the updated profile.
     */
    private fun doUpdateMemberLibraryBookIds(bookIdsSaved : List<String>, callback: NetworkCallback<Void?>) {
        networkManager.updateMemberLibraryBookIds(bookIdsSaved.distinct(), object : NetworkCallback<Void?> {
            override fun onSuccess(aVoid: Void?) {
                onLibraryBookAddedOrRemovedSynced(callback)
            }

            override fun onError(error: Error) {
               callback.onError(error)
            }
        })
    }

    /**
     * Sync old DOWNLOADED_BOOKS_IDS to "added" content in new /profile
     */
    fun syncOldAddedAppIds() {
        // Runs only when old locally saved ids exist and the profile has no added content. The ids
        // sent leave out the profile's lastAssociatedAppId. The local key is removed only after
        // both the update and the profile fetch succeed, so a failure keeps the ids for a later
        // attempt.
        if (!getOldLocalAddedLibraryBookIds().isNullOrEmpty() && getAddedUserContentIds().isNullOrEmpty()) {
            Timber.i("Library Books manually added found after app update, but no userContent 'ADDED' found yet in /profile, sending them...")
            doUpdateMemberLibraryBookIds(getOldLocalAddedLibraryBookIds().toMutableList(), object : NetworkCallback<Void?> {
                override fun onSuccess(aVoid: Void?) {
                    // Old Added Library Books Ids Synced
                    // soft delete DOWNLOADED_BOOKS_IDS
                    val sharedPreferences = getSharedPreferencesInternal(context)
                    sharedPreferences?.edit()?.remove(DOWNLOADED_BOOKS_IDS)?.apply()
                }

                override fun onError(error: Error) {
                    Timber.e("Could not init addedAppIds after app update. Try again later...")
                }
            })
        }
    }

    /**
     * Get All LibraryBooks In Application & database
     */
    fun getAllLibraryBooksIdsInApplication() : List<String> {
        // Union of the free zip ids, the premium zip ids and every profile content id, without
        // duplicates and in first-seen order. cleanOldLibraryBooksAndMedias keeps exactly these
        // books.
        val allLibraryBooksIdsInApplication = ArrayList<String>()
        allLibraryBooksIdsInApplication.addAll(getLibraryBooksIdsInFreeZip())
        allLibraryBooksIdsInApplication.addAll(getLibraryBooksIdsInPremiumZip())
        allLibraryBooksIdsInApplication.addAll(getUserContentToSync().mapNotNull { it.libraryBookId })

        return allLibraryBooksIdsInApplication.filterNotNull().distinct()
    }

    // Get All library Books Member can access & display in applications
    fun getUserContentToSyncFilterAdded(isUserSubcribedToNomadPlus : Boolean) : List<UserSynchroContent>{
        // Added entries are dropped only when the member is not subscribed and the demo flag is
        // false; entries of every other type stay.
        var userLibraryBooks = getUserContentToSync()
        if (!isUserSubcribedToNomadPlus && !context.getResources().getBoolean(R.bool.isNomadPlusLibraryBookDemoEnabled)) {
            userLibraryBooks = userLibraryBooks.filter { it.type != ADDED_CONTENT }
        }
        return userLibraryBooks
    }

    // Get User libraryBooks from the profile "userContent" field
    fun getUserContentToSync() : List<UserSynchroContent> {

        // Each userContent element arrives as a Gson LinkedTreeMap, and elements of other shapes
        // are skipped. segmented is read as any Number, so 1 and 1.0 both give true and a missing
        // value gives false. An entry is kept only when its type is non-null and its id non-empty.
        val userContent = ArrayList<UserSynchroContent>()
        val userContentJsonList = UserProfileUtils.getValueForField(userSessionManager.getLoggedUser(), "userContent") as? List<*>
        if (userContentJsonList != null) {
            for (userContentJson in userContentJsonList) {
                if (userContentJson is LinkedTreeMap<*, *>) {
                    val data = userContentJson as LinkedTreeMap<String, Any>
                    val libraryBookTypeApiString = data["type"] as? String
                    val libraryBookId = data["id"] as? String
                    val libraryBookName = data["name"] as? String

                    val segmented = (data["segmented"] as? Number) ?: 0
                    val isSegmented = segmented.toInt() > 0

                    val type = UserSynchroContentType.fromApiValue(libraryBookTypeApiString)

                    // Each entry runs getProductVendorIdForLibraryBook, which rebuilds the library
                    // map. A missing id is looked up as an empty string.
                    val productId = getProductVendorIdForLibraryBook(libraryBookId ?: "")

                    val libraryContent = UserSynchroContent(libraryBookId, libraryBookName, type, isSegmented, productId)

                    if (libraryContent.type != null && !TextUtils.isEmpty(libraryContent.libraryBookId)) {
                        userContent.add(libraryContent)
                    }
                }
            }
        }

        // With no usable entries, the list is rebuilt from the older profile fields. When no
        // displayed book is stored, the first MAIN_CONTENT entry found there is stored and its
        // content loaded, so this getter can write preferences and load content as a side effect.
        if (userContent.isNullOrEmpty()) {
            Timber.e("No userContent found in  profile - Trying to extract from old 'associatedAppId' ?")
            userContent.addAll(getUserContentToSyncCompat())

            // If no previous "currentLibraryBookDisplayed" found
            if (sharedPreferencesUtils.getCurrentLibraryBookDisplayed() == null) {
                val userMainContent = userContent.firstOrNull { it.type == MAIN_CONTENT }
                val mainLibraryBookIdContent = userMainContent?.libraryBookId
                if (mainLibraryBookIdContent != null) {
                    // Set by defaut current book to userMainContent
                    sharedPreferencesUtils.setCurrentLibraryBookDisplayed(mainLibraryBookIdContent)
                    staticContentManager.initContentForSwitchedLibraryBook(mainLibraryBookIdContent)
                }
            }
        }

        return userContent
    }

    /**
     * Adaptive entries never appear here. Added entries are dropped for non-subscribers unless the
     * demo flag is set, and added or previous entries whose content is not stored locally are
     * dropped too. Example with reordering: [added A, main M, previous P] with P current gives [M,
     * P, A].
     */
    fun getUserLibraryBooksForSwitcher(isUserSubcribedToNomadPlus : Boolean, reorderWithCurrentlySelected  : Boolean) : List<UserSynchroContent> {
        // !Filter out "adaptive" for switcher
        var userLibraryBooksForSwitcher = getUserContentToSync().filter { it.type != ADAPTIVE_CONTENT }.toMutableList()
        if (!isUserSubcribedToNomadPlus && !context.getResources().getBoolean(R.bool.isNomadPlusLibraryBookDemoEnabled)) {
            userLibraryBooksForSwitcher.removeAll { it.type == ADDED_CONTENT}
        }

        // Remove added or previous library Books whose content is not available locally
        userLibraryBooksForSwitcher.removeAll { (it.type == ADDED_CONTENT || it.type == PREVIOUS_CONTENT) && it.libraryBookId != null && !isLibraryBookContentAvailable(it.libraryBookId!!) }

        // Put Main Content and Currently Selected at top of list
        if (reorderWithCurrentlySelected) {
            var reorderedLibraryBooks = ArrayList<UserSynchroContent>()
            // Put main
            reorderedLibraryBooks.addAll(userLibraryBooksForSwitcher.filter { it.type == MAIN_CONTENT} )
            // Put current selected
            var currentSelectedLibraryBook = userLibraryBooksForSwitcher.firstOrNull { it.libraryBookId ==  getCurrentLibraryBookDisplayed()}
            if (currentSelectedLibraryBook != null && !reorderedLibraryBooks.contains(currentSelectedLibraryBook)) {
                reorderedLibraryBooks.add(currentSelectedLibraryBook)
            }
            // Finally put others added/previous
            reorderedLibraryBooks.addAll(userLibraryBooksForSwitcher.minus(reorderedLibraryBooks))
            return reorderedLibraryBooks;
        }
        return userLibraryBooksForSwitcher
    }

    /**
     * Because getCurrentLibraryBookDisplayed falls back to the main id, this is true when no book
     * is stored, and also when both ids are null.
     */
    fun isCurrentLibraryBookDisplayedMainContent() : Boolean {
        return getCurrentLibraryBookDisplayed() == getMainContentLibraryBookId()
    }

    fun isMainContent(libraryBookId: String?) : Boolean {
        return getMainContentLibraryBookId() == libraryBookId
    }

    /**
     * The first entry in profile order that is either MAIN_CONTENT or CHILDREN_CONTENT wins,
     * whichever of the two types comes first.
     */
    fun getMainContentLibraryBookId() : String? {
        var mainContent = getUserContentToSync().firstOrNull { it.type == MAIN_CONTENT || it.type == CHILDREN_CONTENT }
        return mainContent?.libraryBookId
    }

    /**
     * The stored id comes first and the main content id is the fallback; the result is null only
     * when neither exists.
     */
    fun getCurrentLibraryBookDisplayed() : String? {
        return sharedPreferencesUtils.getCurrentLibraryBookDisplayed() ?: getMainContentLibraryBookId()
    }

    /**
     * Any non-adaptive type (main, children, previous or added) counts. Only profile entries are
     * checked, not files on disk.
     */
    fun isLibraryBookAlreadyDownloadedExceptAdaptive(libraryBookId: String): Boolean {
        return getUserContentToSync().filter { it.type != ADAPTIVE_CONTENT }.mapNotNull { it.libraryBookId }.contains(libraryBookId)
    }

    //--------------------------- compat methods to switch liraryBooks-----------------------------------------
    @Deprecated(message = "Remove later ?", replaceWith = ReplaceWith(""))
    private fun getUserContentToSyncCompat() : ArrayList<UserSynchroContent> {
        val userContent = ArrayList<UserSynchroContent>()

        // associatedAppId wins over userAssociatedAppId as the single main entry, segmented true
        // for the first and false for the second. Then come lastAssociatedAppId as previous, old
        // addedAppIds as added and adaptiveAppIds as adaptive, all without product ids. Example:
        // associatedAppId 7 and lastAssociatedAppId 9 give [main 7, previous 9].
        val associatedAppId = getAssociatedAppIdFromProfile()
        val userAssociatedAppId = getUserAssociatedAppIdFromProfile()
        if (!TextUtils.isEmpty(associatedAppId)) {
            val libraryBookTitle = getLibraryBookShortTitle(associatedAppId!!)
            userContent.add(UserSynchroContent(associatedAppId, libraryBookTitle, MAIN_CONTENT, true, null))
        } else if (!TextUtils.isEmpty(userAssociatedAppId)) {
            val libraryBookTitle = getLibraryBookShortTitle(userAssociatedAppId!!)
            userContent.add(UserSynchroContent(userAssociatedAppId, libraryBookTitle, MAIN_CONTENT, false, null))
        }

        val lastAssociatedAppId = getLastAssociatedAppIdFromProfile()
        if (!TextUtils.isEmpty(lastAssociatedAppId)) {
            val libraryBookTitle = getLibraryBookShortTitle(lastAssociatedAppId!!)
            userContent.add(UserSynchroContent(lastAssociatedAppId, libraryBookTitle, PREVIOUS_CONTENT, false, null))
        }

        val oldAddedAppIds = getOldAddedLibraryBookIdsFromProfile()
        for (libraryBookId in oldAddedAppIds) {
            val libraryBookTitle = getLibraryBookShortTitle(libraryBookId)
            userContent.add(UserSynchroContent(libraryBookId, libraryBookTitle, ADDED_CONTENT, false, null))
        }

        val oldAdaptiveAppids = getOldAdaptiveLibraryBookIds()
        for (libraryBookId in oldAdaptiveAppids) {
            val libraryBookTitle = getLibraryBookShortTitle(libraryBookId)
            userContent.add(UserSynchroContent(libraryBookId, libraryBookTitle, ADAPTIVE_CONTENT, false, null))
        }

        return userContent
    }

    @Deprecated("use userContent after v.5.4")
    fun getOldAdaptiveLibraryBookIds(): List<String> {
        // Finds the profile item named adaptiveAppIds and keeps only the string elements of its
        // value. A null anywhere on the way, or a value that is not a list, gives an empty list.
        val member = userSessionManager.loggedUser
        val memberProfile = member?.userProfile()
        val memberProfileItems = memberProfile?.profileItemList()
        val userProfileItem = member?.let { memberProfile?.let { memberProfileItems?.let { it1 -> memberProfileItems.firstOrNull { it.name() == "adaptiveAppIds" } } } }
        return (userProfileItem?.valueId() as? List<*>)?.filterIsInstance<String>() ?: emptyList()
    }

    @Deprecated("use userContent after v.5.4")
    private fun getOldAddedLibraryBookIdsFromProfile(): List<String> {

        // Same lookup as getOldAdaptiveLibraryBookIds, for the item named addedAppIds.
        val member = userSessionManager.loggedUser
        val memberProfile = member?.userProfile()
        val memberProfileItems = memberProfile?.profileItemList()
        val userProfileItem = member?.let { memberProfile?.let { memberProfileItems?.let { it1 -> memberProfileItems.firstOrNull { it.name() == "addedAppIds" } } } }
        return (userProfileItem?.valueId() as? List<*>)?.filterIsInstance<String>() ?: emptyList()
    }

    @Deprecated("use userContent after v.5.4")
    private fun getLastAssociatedAppIdFromProfile(): String? {
        // A value of any type other than String reads as null; the two getters below follow the
        // same rule for their fields.
        return UserProfileUtils.getValueIdForField(userSessionManager.getLoggedUser(), "lastAssociatedAppId") as? String
    }

    @Deprecated("use userContent after v.5.4")
    private fun getUserAssociatedAppIdFromProfile(): String? {
        return UserProfileUtils.getValueIdForField(userSessionManager.getLoggedUser(), "userAssociatedAppId") as? String
    }

    @Deprecated("use userContent after v.5.4")
    private fun getAssociatedAppIdFromProfile(): String? {
        return UserProfileUtils.getValueIdForField(userSessionManager.getLoggedUser(), "associatedAppId") as? String
    }

    @Deprecated("TO BE REMOVED : use userContent")
    fun getLibraryBooksIdsAvailableToSynchronize() : MutableList<String> {
        // Starts from getLibraryBookIdsAvailable and removes the ids found in the free zip.
        var allLibraryBooksIds = getLibraryBookIdsAvailable()
        return allLibraryBooksIds.filter { !isLibraryBookDownloadedInFreeZip(it) }.toMutableList()
    }


    @Deprecated("use userContent")
    private fun getOldLocalAddedLibraryBookIds(): List<String> {
        // Splits the ';'-joined string, dropping empty parts and the profile's
        // lastAssociatedAppId. Example: "3;;5;8" with lastAssociatedAppId 8 gives [3, 5].
        val settings = getSharedPreferencesInternal(context)!!
        val downloadedBooksIds = settings.getString(DOWNLOADED_BOOKS_IDS, null)
        if (downloadedBooksIds != null && !TextUtils.isEmpty(downloadedBooksIds)) {
            val lastAssociatedAppId = getLastAssociatedAppIdFromProfile()
            return downloadedBooksIds.split(";").filter { !TextUtils.isEmpty(it) && it != lastAssociatedAppId }.toMutableList()
        }
        return emptyList()
    }

    @Deprecated("use userContent")
    fun getLibraryBookIdsAvailable() : List<String> {
        // Profile addedAppIds come first, and the old local ids are used only when that list is
        // empty. The user's free app id is appended when set and not already present. Example: no
        // profile ids, local [3, 5] and free id 5 give [3, 5].
        val addedAppIds = getOldAddedLibraryBookIdsFromProfile()

        val allLibraryBooksIds = ArrayList<String>()
        allLibraryBooksIds.addAll(addedAppIds)

        // If no added appsIds find in profile, check old local (without server synchro)
        if (allLibraryBooksIds.isNullOrEmpty() &&  getOldLocalAddedLibraryBookIds().isNotEmpty()) {
            allLibraryBooksIds.addAll(getOldLocalAddedLibraryBookIds())
        }

        // Add also libraryBookFree Id not already available or manually downloaded
        val userFreeAdamAppId = sharedPreferencesUtils.getUserFreeAdamAppId()
        if (!TextUtils.isEmpty(userFreeAdamAppId) && userFreeAdamAppId != null) {
            if (!allLibraryBooksIds.contains(userFreeAdamAppId)) {
                allLibraryBooksIds.add(userFreeAdamAppId)
            }
        }

        return allLibraryBooksIds.distinct()
    }

    @Deprecated("To delete")
    fun saveLibraryBookDownloaded(libraryBookId: String) {
        var downloadedLibraryBooksIds = getLibraryBookIdsAvailable().toMutableList()
        if (!downloadedLibraryBooksIds.contains(libraryBookId)) {
            downloadedLibraryBooksIds.add(libraryBookId)
        }
    }


    // Free library books

    @Deprecated("To delete")
    fun removeOldFreeLibraryBook() {
        // Only a non-empty stored free app id leads to deletion. It goes through
        // doDeleteLibraryBookLocal, so no event is posted, the displayed book is not switched and
        // a book in the free zip keeps its files.
        val oldFreeLibraryBookId = sharedPreferencesUtils.getUserFreeAdamAppId()
        if (oldFreeLibraryBookId != null && !TextUtils.isEmpty(oldFreeLibraryBookId)) {
            removeOldFreeLibraryBook(oldFreeLibraryBookId)
        }
    }

    @Deprecated("To delete")
    fun removeOldFreeLibraryBook(freeLibraryBookId: String) {
        if (!TextUtils.isEmpty(freeLibraryBookId)) doDeleteLibraryBookLocal(freeLibraryBookId)
    }

    @Deprecated("See userContent")
    fun addLastAssociatedLibraryBook(libraryBookId: String) {
        // When a different last-associated book is already stored, that book's key is removed and
        // the book deleted before the new id is written. Storing the same id again deletes
        // nothing.
        var lastAssociatedLibraryBook = getLastAssociatedLibraryBook()
        if (!TextUtils.isEmpty(lastAssociatedLibraryBook) && lastAssociatedLibraryBook != libraryBookId) {
            Timber.w("There is already a lastAssociatedApp, delete if before adding new")
            removeLastAssociatedLibraryBook()
        }

        val settings = getSharedPreferencesInternal(context)!!
        settings.edit().putString(LAST_ASSOCIATED_APP_ID, libraryBookId).apply()
    }

    @Deprecated("To delete")
    fun getLastAssociatedLibraryBook(): String? {
        val settings = getSharedPreferencesInternal(context)!!
        return settings.getString(LAST_ASSOCIATED_APP_ID, null)
    }

    @Deprecated("To delete")
    fun removeLastAssociatedLibraryBook() {
        // The id is read before the key is removed so the book can still be deleted afterwards.
        // commit writes at once, and deleteLibraryBook may switch back to main content and posts a
        // deleted event.
        val lastAssociatedLibraryBook = getLastAssociatedLibraryBook()
        val settings = getSharedPreferencesInternal(context)!!
        settings.edit().remove(LAST_ASSOCIATED_APP_ID).commit()
        if (lastAssociatedLibraryBook != null) {
            Timber.i("Deleting lastAssociatedApp downloaded book =$lastAssociatedLibraryBook")
            deleteLibraryBook(lastAssociatedLibraryBook)
        }
    }

    companion object {
        /**
         * Set on the first getInstance call and returned unchanged afterwards, so the arguments of
         * later calls are ignored.
         */
        private var sInstance: LibraryBookManager? = null

        fun getInstance(context: Context, sharedPreferencesUtils: SharedPreferencesUtils,
                        contentDatasource: IContentDatasource, contentProgressionManager: IContentProgressionManager,
                        staticContentManager: IStaticContentManager, dynamicContentManager: IDynamicContentManager,
                        userSessionManager: UserSessionManager, networkManager: NetworkManager): LibraryBookManager {
            // Only the first call's collaborators are kept, together with the application context
            // taken from the given context.
            if (sInstance == null) {
                val appContext = context.applicationContext
                sInstance = LibraryBookManager(appContext, sharedPreferencesUtils,
                        contentDatasource, contentProgressionManager, staticContentManager,
                        dynamicContentManager, userSessionManager, networkManager)
            }
            return sInstance ?: throw NullPointerException("null cannot be cast to non-null type com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager")
        }

        /**
         * Switch modes passed through to LibraryBookSwitchedEvent. Within this class, only
         * AFTER_FIRST_DOWNLOAD changes behaviour, by skipping the before-switch event.
         */
        const val SWITCH_LIBRARY_BOOK_AFTER_FIRST_DOWNLOAD = 0
        const val SWITCH_LIBRARY_BOOK_AFTER_OPEN_FROM_LIBRARY = 1
        const val SWITCH_LIBRARY_BOOK_FROM_SWITCHER = 2
        const val SWITCH_LIBRARY_BOOK_AFTER_FREE_LIBRARY_PICKED = 4
    }

}
