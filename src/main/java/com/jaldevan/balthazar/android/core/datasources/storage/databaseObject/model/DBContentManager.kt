/*
 * Stores and reads library-book content in an ObjectBox store: media, categories, posts, quizzes,
 * questions and adaptive chapter data. Each row carries a libraryBookId, and a null book id always
 * maps to APP_ID_MAIN. Each store method replaces one book's rows: it queries that book's rows,
 * removes them, maps the new domain list and puts it. Reads usually filter by the current loaded
 * book, which is restored from shared preferences at construction and changed by
 * initContentForSwitchedLibraryBook; several single-item lookups retry without the book filter.
 * Category trees are rebuilt in memory from childList entries, and
 * updateCourseAndQuizAvailabilityForCategories writes hasPost, hasQuiz and descendant ids that
 * later reads use as shortcuts. File work goes to FileContentStorage, and many interface members
 * hold no data and return null, empty, false or zero.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model

import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.core.util.Pair

import com.google.gson.Gson
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiChapterAdaptive
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuestion
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuiz
import com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture.ApiMyFuture
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiRanking
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiQuizInverseMapper
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiQuizMapper
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorage
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorageModel
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.DBContentMigration
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.ObjectBox
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.adaptive.DBChapterAdaptiveInverseMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.adaptive.DBChapterAdaptiveMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content.DBCategoryInverseMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content.DBCategoryMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content.DBMediaInverseMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content.DBMediaMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content.DBPostInverseMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content.DBPostMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content.DBQuestionInverseMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content.DBQuestionMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content.DBQuizInverseMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content.DBQuizMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.adaptive.DBCategoryAdaptive
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.adaptive.DBCategoryAdaptive_
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBCategory
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBCategory_
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBMedia
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBMedia_
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBPost
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBPost_
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBQuestion
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBQuestion_
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBQuiz
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBQuiz_
import com.jaldevan.balthazar.android.core.mappers.ListMapper
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.Content
import com.jaldevan.balthazar.android.core.model.content.ContentChild
import com.jaldevan.balthazar.android.core.model.content.ContentChildType
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.Question
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite
import com.jaldevan.balthazar.android.core.model.content.media.Media
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.events.Event
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations
import com.jaldevan.balthazar.android.core.model.others.ApplicationDescription
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo
import com.jaldevan.balthazar.android.core.model.stats.CoachingObjective
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils

import io.objectbox.BoxStore

import java.io.File
import java.util.EnumSet
import java.util.HashMap
import java.util.LinkedHashMap

import timber.log.Timber

/**
 * ObjectBox-backed IStaticContentManager, normally obtained through getInstance so that one
 * instance shares the book selection and the store reference. The constructor opens the shared
 * content store on first use, optionally seeded from initialContentDBAssetFileName, and reads the
 * last displayed library book from preferences.
 */
class DBContentManager(context: Context, private val contentStorage: FileContentStorage, initialContentDBAssetFileName: String?) : IStaticContentManager {

    /**
     * Source of the current displayed book id and of the book id lists that
     * getAllMediasFromForceSyncedLibraryBooks reads.
     */
    private val sharedPreferenceUtils: SharedPreferencesUtils
    /**
     * One Gson instance shared by the category mappers, which need it to convert category fields.
     */
    private var gson: Gson
    /**
     * Reference to the shared ObjectBox store. It is nullable, and every query first checks that
     * the box can be obtained, returning empty, null or false when it cannot. deleteStoredContent
     * replaces this reference after a reset.
     */
    private var contentBoxStore: BoxStore? = null
    /**
     * Id of the book whose content the unqualified reads use. Null means the main content, which
     * the currentLoadedLibraryBookId getter turns into APP_ID_MAIN.
     */
    private var currentLibraryBookId: String?

    private val currentLoadedLibraryBookId: String
        get() = if (currentLibraryBookId != null) currentLibraryBookId!! else APP_ID_MAIN

    /**
     * Written by loadLibraryBookForceSyncContent and cleared by onLibraryBookForceSyncedClosed.
     */
    private var currentOpenedForceSyncBookId: String? = null

    init {
        sharedPreferenceUtils = SharedPreferencesUtils.getInstance(context.applicationContext)
        gson = Gson()

        // The store is created only when none exists, so a later construction reuses the already
        // open store and ignores its own asset file name.
        if (ObjectBox.contentBoxStore == null) {
            ObjectBox.init(context.applicationContext, initialContentDBAssetFileName)
        }
        // The local reference is taken after the init step above, so it points at the store that
        // was just opened or at the one that already existed.
        contentBoxStore = ObjectBox.contentBoxStore
        // Restores the displayed book, so the first reads after startup target that book and not
        // the main content.
        currentLibraryBookId = sharedPreferenceUtils.currentLibraryBookDisplayed
    }

    /**
     * Changes the book that the unqualified reads use. The list of non-main book ids that this
     * method computes is not returned.
     */
    override fun initContentForSwitchedLibraryBook(libraryBookDisplayedId: String?) {
        currentLibraryBookId = libraryBookDisplayedId
        getLibraryBookIdsInContentDatabase()
    }

    /**
     * Replaces every media row of one book, with null meaning main. An empty list returns early
     * and leaves the existing rows in place. Remove and put run one after the other without a
     * transaction, so if the put throws, the book is left without media rows and the error is only
     * logged.
     */
    override fun storeMediaList(mediaList: List<Media>, libraryBookId: String?, storeWithoutLoading: Boolean) {
        if (mediaList.isNotEmpty()) {
            val mapper = ListMapper(DBMediaMapper(libraryBookId ?: APP_ID_MAIN))
            val dbMediaBox = contentBoxStore?.boxFor(DBMedia::class.java)
            if (dbMediaBox != null) {
                try {
                    // All current rows of this book are removed first, so rows that are missing
                    // from the new list do not remain.
                    val existingDBMediaList = dbMediaBox.query().equal(DBMedia_.libraryBookId, libraryBookId ?: APP_ID_MAIN).build().find()
                    dbMediaBox.remove(existingDBMediaList)
                    val dbMediaList = mapper.map(mediaList)
                    // The batch size equals the list size, so all rows are written in a single
                    // batch.
                    dbMediaBox.putBatched(dbMediaList, dbMediaList.size)
                } catch (e: Exception) {
                    Timber.e("Error storing new media list list")
                }
            }
        }
    }

    /**
     * Reads the media of the current loaded book, or of main when no book is selected.
     */
    override fun getStoredMedias(): List<Media> {
        return getMediasListForNotDownloadedLibraryBook(currentLoadedLibraryBookId)
    }

    /**
     * Returns all media rows whose libraryBookId equals the argument, with null mapped to main, in
     * store order. No download state is checked here.
     */
    override fun getMediasListForNotDownloadedLibraryBook(libraryBookId: String?): List<Media> {
        val dbMediaBox = contentBoxStore?.boxFor(DBMedia::class.java)
        if (dbMediaBox != null) {
            val dbMediaList = dbMediaBox.query().equal(DBMedia_.libraryBookId, libraryBookId ?: APP_ID_MAIN).build().find()
            if (dbMediaList.isNotEmpty()) {
                return ListMapper(DBMediaInverseMapper()).map(dbMediaList)
            }
        }
        return emptyList()
    }

    override fun getMainMedias(): List<Media> {
        return getMediasListForNotDownloadedLibraryBook(APP_ID_MAIN)
    }

    /**
     * Joins the two preference id lists, so the ids of books in the free zip and in the premium
     * zip are queried together with one in() filter. When both lists are empty, the store is not
     * queried and an empty list is returned.
     */
    override fun getAllMediasFromForceSyncedLibraryBooks(): List<Media> {
        val forceSyncedBooksIds = ArrayList<String>()

        forceSyncedBooksIds.addAll(sharedPreferenceUtils.freeLibraryBooksIdsInFreeZip)
        forceSyncedBooksIds.addAll(sharedPreferenceUtils.libraryBooksIdsInPremiumZip)

        if (forceSyncedBooksIds.isNotEmpty()) {
            val dbMediaBox = contentBoxStore?.boxFor(DBMedia::class.java)
            if (dbMediaBox != null) {
                val dbMediaList = dbMediaBox.query().`in`(DBMedia_.libraryBookId, forceSyncedBooksIds.toTypedArray()).build().find()
                if (dbMediaList.isNotEmpty()) {
                    return ListMapper(DBMediaInverseMapper()).map(dbMediaList)

                }
            }
        }
        return emptyList()
    }

    /**
     * Two-step lookup. The first query looks for the id in the current loaded book; if that
     * misses, the second query takes the first row with this id in any book. For example, with id
     * "m1" stored only under book "b2" while "b1" is current, the second query returns the row
     * from "b2".
     */
    override fun getMedium(id: String?): Media? {

        var media: Media? = null
        if (id == null) {
            return null
        }
        val dbMediaBox = contentBoxStore?.boxFor(DBMedia::class.java)
        if (dbMediaBox != null) {
            var dbMedia = dbMediaBox.query().equal(DBMedia_.id, id).equal(DBMedia_.libraryBookId, currentLoadedLibraryBookId).build().findFirst()
            if (dbMedia != null) {
                media = DBMediaInverseMapper().map(dbMedia)

            } else {
                //search without the library book filter
                dbMedia = dbMediaBox.query().equal(DBMedia_.id, id).build().findFirst()
                if (dbMedia != null) {
                    media = DBMediaInverseMapper().map(dbMedia)
                }
            }
        }
        return media
    }

    /**
     * Fetches media by id. A null or empty libraryBookId drops the book filter, so matches from
     * every book come back. The result is in store order, not in the order of ids, and the same id
     * stored under several books can appear more than once when there is no filter.
     */
    override fun getMediums(ids: List<String>, libraryBookId: String?): List<Media> {
        if (ids.isNotEmpty()) {
            val mediumIdArray = ids.filterNotNull().toTypedArray()
            val dbMediaBox = contentBoxStore?.boxFor(DBMedia::class.java)
            if (dbMediaBox != null) {
                val builder = dbMediaBox.query().`in`(DBMedia_.id, mediumIdArray)
                if (!TextUtils.isEmpty(libraryBookId)) {
                    builder.equal(DBMedia_.libraryBookId, libraryBookId!!)
                }
                val dbMediaList = builder.build().find()
                if (dbMediaList.isNotEmpty()) {
                    return ListMapper(DBMediaInverseMapper()).map(dbMediaList).filterNotNull()
                }
            }
        }
        return emptyList()
    }

    /**
     * Resolves the local file through the file storage. No database access is involved.
     */
    override fun getMediumFile(medium: Media?): File? {
        return contentStorage.getMediumFile(medium)
    }

    /**
     * Pairs a medium with its file and uri from the file storage. Only a null medium produces
     * null.
     */
    override fun getMediumWithFile(medium: Media?): MediaWithFile? {
        if (medium == null) {
            return null
        }
        val mediaFile = getMediumFile(medium)
        val mediaUri = contentStorage.getMediumUri(medium)
        return MediaWithFile(medium, mediaFile, mediaUri)
    }

    override fun getMediumThumbnailFile(medium: Media?): File? {
        return contentStorage.getMediumThumbnailFile(medium)
    }

    /**
     * Same pairing as getMediumWithFile, but with the thumbnail file and thumbnail uri.
     */
    override fun getMediumThumbnailWithFile(medium: Media?): MediaWithFile? {
        if (medium == null) {
            return null
        }
        val mediaThumbnailFile = contentStorage.getMediumThumbnailFile(medium)
        return MediaWithFile(medium, mediaThumbnailFile, contentStorage.getMediaThumbnailUri(medium))
    }

    /**
     * Null entries are skipped. The output keeps the input order, and a null or empty input gives
     * an empty list.
     */
    override fun getMediaWithFileList(mediaList: List<Media>?): List<MediaWithFile> {
        if (!mediaList.isNullOrEmpty()) {
            val mediaWithFileList = ArrayList<MediaWithFile>()

            mediaList.filterNotNull().forEach {
                val mediaWithFile = getMediumWithFile(it)
                if (mediaWithFile != null) {
                    mediaWithFileList.add(mediaWithFile)
                }
            }

            return mediaWithFileList
        }
        return emptyList()
    }

    /**
     * Reads only the id property of one book's media rows. A null result from findStrings becomes
     * an empty list.
     */
    override fun getAllMediasIds(libraryBookId: String?): List<String> {
        val dbMediaBox = contentBoxStore?.boxFor(DBMedia::class.java) ?: return emptyList()

        val allMediasListIds = dbMediaBox.query()
                .equal(DBMedia_.libraryBookId, libraryBookId ?: APP_ID_MAIN)
                .build().property(DBMedia_.id)
                .findStrings()?.filterNotNull() ?: emptyList()

        return allMediasListIds
    }

    override fun getTemporaryMediumFile(medium: Media): File? {
        return contentStorage.getTemporaryMediumFile(medium)
    }

    override fun deleteTemporaryMediaFiles() {
        contentStorage.deleteTemporaryMediaFiles()
    }

    /**
     * Replaces every category row of one book, following the same remove-then-insert pattern as
     * storeMediaList. Here the rows are written with a single put and not with putBatched. An
     * empty list returns early and keeps the old rows. Errors after the remove are only logged.
     */
    override fun storeCategoryList(categoryList: List<Category>, libraryBookId: String?, storeWithoutLoading: Boolean) {
        if (categoryList.isNotEmpty()) {
            Log.i("TEST", "storeCategoryList map")

            val mapper = ListMapper(DBCategoryMapper(gson, libraryBookId ?: APP_ID_MAIN))

            Log.i("TEST", "storeCategoryList delete")

            val dbCategoryBox = contentBoxStore?.boxFor(DBCategory::class.java)
            if (dbCategoryBox != null) {
                try {
                    val existingDBCategoryList = dbCategoryBox.query().equal(DBCategory_.libraryBookId, libraryBookId ?: APP_ID_MAIN).build().find()
                    dbCategoryBox.remove(existingDBCategoryList)

                    Log.i("TEST", "storeCategoryList insert")

                    val dbCategoryList = mapper.map(categoryList)
                    dbCategoryBox.put(dbCategoryList)

                    Log.i("TEST", "storeCategoryList end")

                } catch (e: Exception) {
                    Timber.e("Error storing new categories list")
                }
            }
        }
    }

    /**
     * Returns each distinct book id, other than main, that owns at least one category row.
     * Category rows therefore mark which downloaded books are present in the store.
     */
    override fun getLibraryBookIdsInContentDatabase(): List<String> {
        val dbCategoryBox = contentBoxStore?.boxFor(DBCategory::class.java) ?: return emptyList()
        return dbCategoryBox.query().notNull(DBCategory_.libraryBookId).and().notEqual(DBCategory_.libraryBookId, APP_ID_MAIN)
                .build().property(DBCategory_.libraryBookId).distinct().findStrings()?.toList()?.filterNotNull() ?: emptyList()
    }

    /**
     * True when at least one category row exists for the book, with null meaning main. A missing
     * store reports false.
     */
    override fun isCategoryExists(libraryBookId: String?): Boolean {
        val dbCategoryBox = contentBoxStore?.boxFor(DBCategory::class.java) ?: return false
        val dbCategory = dbCategoryBox.query().equal(DBCategory_.libraryBookId, libraryBookId ?: APP_ID_MAIN).build().findFirst()
        return dbCategory != null
    }

    override fun getStoredCategories(): List<Category> {
        return getCategories(currentLoadedLibraryBookId)
    }

    /**
     * Loads every category of one book, with null mapped to main, in store order.
     */
    private fun getCategories(libraryBookId: String?): List<Category> {
        val dbCategoryBox = contentBoxStore?.boxFor(DBCategory::class.java)
        if (dbCategoryBox != null) {
            val dbCategoryList = dbCategoryBox.query().equal(DBCategory_.libraryBookId, libraryBookId ?: APP_ID_MAIN).build().find()
            if (dbCategoryList.isNotEmpty()) {
                return ListMapper(DBCategoryInverseMapper(gson)).map(dbCategoryList)
            }
        }
        return emptyList()
    }

    /**
     * The menu category is the preferred MENU-typed category of the current loaded book, as chosen
     * by getFirstCategoryForContentTypeOfLibraryBook.
     */
    override fun getMenuCategory(): Category? {
        return getFirstCategoryForContentType(ContentType.MENU)
    }

    /**
     * Looks in the current loaded book first, then takes the first category with this id in any
     * book. getCategory(id) differs by never doing the second lookup.
     */
    override fun getCategoryById(id: String?): Category? {
        if (id == null) {
            return null
        }
        val dbCategoryBox = contentBoxStore?.boxFor(DBCategory::class.java)
        if (dbCategoryBox != null) {
            var dbCategory = dbCategoryBox.query().equal(DBCategory_.id, id).equal(DBCategory_.libraryBookId, currentLoadedLibraryBookId).build().findFirst()
            if (dbCategory != null) {
                return DBCategoryInverseMapper(gson).map(dbCategory)

            } else {
                //search without the library book filter
                dbCategory = dbCategoryBox.query().equal(DBCategory_.id, id).build().findFirst()
                if (dbCategory != null) {
                    return DBCategoryInverseMapper(gson).map(dbCategory)
                }
            }
        }
        return null
    }

    /**
     * Strict lookup in the current loaded book only. An id that exists only in another book gives
     * null.
     */
    override fun getCategory(id: String?): Category? {
        if (id == null) {
            return null
        }
        val dbCategoryBox = contentBoxStore?.boxFor(DBCategory::class.java)
        if (dbCategoryBox != null) {
            val dbCategory = dbCategoryBox.query().equal(DBCategory_.id, id).equal(DBCategory_.libraryBookId, currentLoadedLibraryBookId).build().findFirst()
            if (dbCategory != null) {
                return DBCategoryInverseMapper(gson).map(dbCategory)
            }
        }

        return null
    }

    /**
     * A null libraryBookId falls back to the current loaded book. This differs from the store
     * methods, which fall back to main.
     */
    override fun getCategory(id: String?, libraryBookId: String?): Category? {
        if (id == null) {
            return null
        }
        val dbCategoryBox = contentBoxStore?.boxFor(DBCategory::class.java)
        if (dbCategoryBox != null) {
            val dbCategory = dbCategoryBox.query().equal(DBCategory_.id, id).equal(DBCategory_.libraryBookId, libraryBookId ?: currentLoadedLibraryBookId).build().findFirst()
            if (dbCategory != null) {
                return DBCategoryInverseMapper(gson).map(dbCategory)
            }
        }

        return null
    }

    /**
     * Loads one category and attaches its whole subtree in memory. It uses the
     * categoriesDescendants field written by updateCourseAndQuizAvailabilityForCategories to fetch
     * every descendant with one query, then links them through addChildrenCategories. If that
     * field is empty, childrenCategories is left exactly as the inverse mapper produced it.
     */
    override fun getCategoryWithChildrenLoaded(id: String?, libraryBookId: String?): Category? {

        if (id == null) {
            return null
        }

        var category: Category? = null

        val categoryLibraryBookId = if (libraryBookId != null) libraryBookId else currentLoadedLibraryBookId
        val dbCategoryBox = contentBoxStore?.boxFor(DBCategory::class.java)
        if (dbCategoryBox != null) {
            val dbCategory = dbCategoryBox.query().equal(DBCategory_.id, id).equal(DBCategory_.libraryBookId, categoryLibraryBookId).build().findFirst()
            if (dbCategory != null) {
                category = DBCategoryInverseMapper(gson).map(dbCategory)

                if (!TextUtils.isEmpty(dbCategory.categoriesDescendants) && category != null) {
                    val categoryDescendants = getCategories(dbCategory.categoriesDescendantsIds, categoryLibraryBookId)
                    // Indexes the descendants by id, so that linking them needs no further
                    // queries.
                    val categoryDescendantsMap = categoryDescendants.filter { it.id() != null }.associateBy { it.id()!! }

                    addChildrenCategories(category, categoryDescendantsMap)
                }
            }
        }

        return category
    }

    /**
     * Recursively sets childrenCategories from the CATEGORY entries of each childList, in
     * childList order. Child ids that are not in the map are skipped. For example, with A whose
     * children are B and C, and B whose child is D, A gets [B, C] and B gets [D]. A category with
     * a null childList gets null.
     */
    private fun addChildrenCategories(parentCategory: Category, allCategoriesByIdMap: Map<String, Category>) {
        val childrenCategories = parentCategory.childList?.filter { it.type == ContentChildType.CATEGORY }
                ?.mapNotNull { allCategoriesByIdMap[it.id] }

        childrenCategories?.forEach {
            addChildrenCategories(it, allCategoriesByIdMap)
        }

        parentCategory.childrenCategories = childrenCategories
    }

    /**
     * Fetches the given category ids within one book and returns them in the order of the ids. Ids
     * that are not found are dropped. An empty id list returns an empty list without a query.
     */
    private fun getCategories(categoryIds: List<String>, libraryBookId: String?): List<Category> {
        if (categoryIds.isNotEmpty()) {
            val categoryIdArray = categoryIds.filterNotNull().toTypedArray()
            val dbCategoryBox = contentBoxStore?.boxFor(DBCategory::class.java)
            if (dbCategoryBox != null) {
                val dbCategoryList = dbCategoryBox.query().`in`(DBCategory_.id, categoryIdArray).equal(DBCategory_.libraryBookId, libraryBookId).build().find()
                if (dbCategoryList.isNotEmpty()) {
                    val categoryList = ListMapper(DBCategoryInverseMapper(gson)).map(dbCategoryList)
                    // The store does not guarantee the order of the ids, so the results are
                    // reordered. For example, ids [c3, c1] with the store returning c1 then c3
                    // give [c3, c1].
                    return reorderResultsByIdsOrder(categoryIdArray.asList(), categoryList).filterIsInstance<Category>()
                }
            }
        }
        return emptyList()
    }

    /**
     * Builds a map from each discipline under the given category to its chapters, in tree order,
     * which the LinkedHashMap keeps. Every category of the book is loaded once and indexed by id.
     * When fromLibraryBookId is null, the book used is main, not the current book. Both walks stop
     * descending at the first category of the requested type.
     */
    override fun getCategoryChaptersByDiscipline(courseAndQuizCategory: Category, includeExtra: Boolean): Map<Category, List<Category>> {
        val map = LinkedHashMap<Category, List<Category>>()

        val categoryLibraryBookId = if (courseAndQuizCategory.fromLibraryBookId != null) courseAndQuizCategory.fromLibraryBookId else APP_ID_MAIN
        val libraryBookCategories = getCategories(categoryLibraryBookId)
        val libraryBookCategoriesMap = libraryBookCategories.filter { it.id != null }.associateBy { it.id!! }

        //1 - get the discipline categories
        val disciplineCategories = getDescendantsOfType(libraryBookCategoriesMap, courseAndQuizCategory, ContentType.DISCIPLINE, includeExtra)
        //2 - for each discipline, get the chapter categories
        disciplineCategories.forEach {
            val chapterCategories = getDescendantsOfType(libraryBookCategoriesMap, it, ContentType.CHAPTER, includeExtra)
            //3 - add the chapters for the discipline category
            map.put(it, chapterCategories)
        }

        return map
    }

    /**
     * Single-discipline version of getCategoryChaptersByDiscipline. When fromLibraryBookId is null
     * it falls back to the current loaded book, not to main.
     */
    override fun getCategoryChaptersForDiscipline(parentCategory: Category, includeExtra: Boolean): List<Category> {
        val categoryLibraryBookId = if (parentCategory.fromLibraryBookId != null) parentCategory.fromLibraryBookId else currentLoadedLibraryBookId
        val libraryBookCategories = getCategories(categoryLibraryBookId)
        val libraryBookCategoriesMap = libraryBookCategories.filter { it.id != null }.associateBy { it.id!! }

        //get the chapter categories of the discipline
        return getDescendantsOfType(libraryBookCategoriesMap, parentCategory, ContentType.CHAPTER, includeExtra)
    }

    /**
     * Depth-first search over CATEGORY children, resolved through the id map. When a child has the
     * requested type, it is added and not descended into; otherwise the search goes into it. EXTRA
     * categories and their subtrees are skipped unless includeExtra is set. For example, with
     * parent children [S(section, with child C1 chapter), C2(chapter), E(extra, with child C3
     * chapter)] and includeExtra false, the result is [C1, C2].
     */
    private fun getDescendantsOfType(allCategoriesByIdMap: Map<String, Category>, parentCategory: Category, contentType: ContentType, includeExtra: Boolean): List<Category> {
        val descendants = ArrayList<Category>()
        parentCategory.childList?.let { childList ->
            for (child in childList) {
                if (ContentChildType.CATEGORY == child.type) {
                    val category = allCategoriesByIdMap[child.id]
                    if (category != null && (includeExtra || (!includeExtra && ContentType.EXTRA != category.contentType))) {
                        if (contentType == category.contentType) {
                            descendants.add(category)
                        } else {
                            descendants.addAll(getDescendantsOfType(allCategoriesByIdMap, category, contentType, includeExtra))
                        }
                    }
                }
            }
        }

        return descendants
    }

    /**
     * Rebuilds a list in the order of contentIds. Ids with no match are dropped, and an id
     * repeated in contentIds repeats the content. When two contents share an id, associateBy keeps
     * the last one.
     */
    private fun reorderResultsByIdsOrder(contentIds: List<String>, contentList: List<Content>): List<Content> {
        val reorderedContentList = ArrayList<Content>()
        val contentMap = contentList.associateBy { it.id() }
        for (id in contentIds) {
            val content = contentMap[id]
            if (content != null) {
                reorderedContentList.add(content)
            }
        }

        return reorderedContentList
    }

    /**
     * Uses the current loaded book, or main when no book is selected.
     */
    override fun getFirstCategoryForContentType(contentType: ContentType?): Category? {
        return getFirstCategoryForContentTypeOfLibraryBook(contentType, currentLoadedLibraryBookId)
    }

    /**
     * Finds the categories of the given type in the book, with null meaning main, and prefers the
     * one whose appId equals the book id. For example, in book "b1" with MENU categories whose
     * appIds are "x" and "b1", the second is returned; with no appId match, the first in store
     * order is returned. A null contentType gives null.
     */
    override fun getFirstCategoryForContentTypeOfLibraryBook(contentType: ContentType?, libraryBook: String?): Category? {
        if (contentType == null) {
            return null
        }

        val libraryBookId = libraryBook ?: APP_ID_MAIN
        val dbCategoryBox = contentBoxStore?.boxFor(DBCategory::class.java)
        if (dbCategoryBox != null) {
            val dbCategoryList = dbCategoryBox.query().equal(DBCategory_.contentType, contentType.apiValue())
                    .equal(DBCategory_.libraryBookId, libraryBookId).build().find()
            if (dbCategoryList.isNotEmpty()) {
                val categories = ListMapper(DBCategoryInverseMapper(gson)).map(dbCategoryList)
                //find if there's a category with appId == current libraryBookId
                var category = categories?.find { libraryBookId == it.appId }
                if (category == null) {
                    //if not found, get the first one of the list
                    category = categories?.firstOrNull()
                }

                return category
            }
        }
        return null
    }

    /**
     * Returns the category children of the menu category, in the order of its childList. If there
     * is no menu category, it returns an empty list.
     */
    override fun getCategoriesInMenu(): List<Category> {
        val menuCategory = getMenuCategory()
        if (menuCategory != null) {
            val contentChildToInclude = EnumSet.of(ContentChildType.CATEGORY)
            return getCategoryChildren(menuCategory, contentChildToInclude).filterIsInstance<Category>()
        }

        return emptyList()
    }

    /**
     * Exact title match. The optional contentType filter applies to both passes. The first pass is
     * limited to the current loaded book, and the second takes the first match in any book.
     */
    override fun getCategoryByTitle(name: String?, contentType: ContentType?): Category? {
        if (name == null) {
            return null
        }
        val dbCategoryBox = contentBoxStore?.boxFor(DBCategory::class.java)
        if (dbCategoryBox != null) {
            val query = dbCategoryBox.query().equal(DBCategory_.title, name)
                    .equal(DBCategory_.libraryBookId, currentLoadedLibraryBookId)
            if (contentType != null) {
                query.equal(DBCategory_.contentType, contentType.apiValue())
            }
            var dbCategory = query.build().findFirst()
            if (dbCategory != null) {
                return DBCategoryInverseMapper(gson).map(dbCategory)

            } else {
                val queryWithoutLibraryBook = dbCategoryBox.query().equal(DBCategory_.title, name)
                if (contentType != null) {
                    queryWithoutLibraryBook.equal(DBCategory_.contentType, contentType.apiValue())
                }
                dbCategory = queryWithoutLibraryBook.build().findFirst()

                if (dbCategory != null) {
                    return DBCategoryInverseMapper(gson).map(dbCategory)
                }
            }
        }
        return null
    }

    /**
     * Collects the chosen kinds of children of a category, grouped as categories first, then
     * posts, then quizzes, each group in childList order. The order is not interleaved by the
     * original childList. A prebuilt childrenCategories list, as set by
     * getCategoryWithChildrenLoaded, is used instead of querying. All queries use the parent's
     * fromLibraryBookId, or the current loaded book when it is null.
     */
    override fun getCategoryChildren(parentCategory: Category?, contentsToInclude: EnumSet<ContentChildType>): List<Content> {
        if (parentCategory == null) {
            return emptyList()
        }

        val contentList = ArrayList<Content>()
        val libraryBookId: String = parentCategory.fromLibraryBookId ?: currentLoadedLibraryBookId

        if (contentsToInclude.contains(ContentChildType.CATEGORY)) {
            if (parentCategory.childrenCategories.isNullOrEmpty()) {
                parentCategory.childList?.let { childList ->
                    val categoryChildrenIds = childList.filter { it.type == ContentChildType.CATEGORY }.mapNotNull { it.id }
                    contentList.addAll(getCategories(categoryChildrenIds, libraryBookId))
                }

            } else {
                contentList.addAll(parentCategory.childrenCategories!!)
            }
        }
        if (contentsToInclude.contains(ContentChildType.POST)) {
            parentCategory.childList?.let { childList ->
                val postChildrenIds = childList.filter { it.type == ContentChildType.POST }.mapNotNull { it.id }
                contentList.addAll(getPosts(postChildrenIds, libraryBookId))
            }
        }
        if (contentsToInclude.contains(ContentChildType.QUIZ)) {
            parentCategory.childList?.let { childList ->
                val quizChildrenIds = childList.filter { it.type == ContentChildType.QUIZ }.mapNotNull { it.id }
                contentList.addAll(getQuizzes(quizChildrenIds, libraryBookId))
            }
        }

        return contentList
    }

    /**
     * Reports whether a category has posts and quizzes, checking three sources in turn: flags
     * already on the Category, the hasPost and hasQuiz columns written by
     * updateCourseAndQuizAvailabilityForCategories, and finally a recursive walk over its
     * children. The database step filters by the current loaded book, not by the category's own
     * book. Only when both database flags are non-null is the walk skipped.
     */
    override fun areCourseAndQuizAvailableInDiscipline(category: Category): Pair<Boolean?, Boolean?> {
        var hasPost = false
        var hasQuiz = false

        if (category.isContainsPosts != null && category.isContainsQuizzes != null) { //availability already set on the category
            return Pair(category.isContainsPosts, category.isContainsQuizzes)
        }

        val dbCategoryBox = contentBoxStore?.boxFor(DBCategory::class.java)
        if (dbCategoryBox != null) {
            val dbCategory = dbCategoryBox.query().equal(DBCategory_.id, category.id())
                    .equal(DBCategory_.libraryBookId, currentLoadedLibraryBookId).build().findFirst()
            if (dbCategory != null) {
                val dbCourseAvail = dbCategory.hasPost
                val dbQuizAvail = dbCategory.hasQuiz
                if (dbCourseAvail != null && dbQuizAvail != null) { //return values stored in DB only if they are not null,
                    // else continue loading children
                    return Pair(dbCourseAvail, dbQuizAvail)
                }
            }
        }

        // The fallback walk recurses into subcategories. A quiz counts only when its questionList
        // is non-empty. The loop stops as soon as both flags are true.
        val contentToInclude = EnumSet.of(ContentChildType.CATEGORY, ContentChildType.QUIZ, ContentChildType.POST)
        val disciplineChildren = getCategoryChildren(category, contentToInclude)

        for (child in disciplineChildren) {

            if (child is Category) {

                val sectionAvailability = areCourseAndQuizAvailableInDiscipline(child)

                hasPost = hasPost || (sectionAvailability.first == true)
                hasQuiz = hasQuiz || (sectionAvailability.second == true)

            } else if (child is Post) {
                hasPost = true
            } else if (child is Question) {
                hasQuiz = true
            } else if (child is Quiz) {
                val questionsForQuiz = child.questionList
                if (!questionsForQuiz.isNullOrEmpty()) {
                    hasQuiz = true
                }
            }

            if (hasPost && hasQuiz) {
                break
            }
        }

        return Pair(hasPost, hasQuiz)
    }

    /**
     * Writes availability flags for one book, with null meaning main. For every discipline, super
     * discipline and discipline section, it marks each chapter-like descendant by whether any of
     * its POST or QUIZ child ids exists in the book. The parent receives the OR of those marks and
     * its full descendant id list. For example, discipline D with chapter C1 (quiz q1 stored) and
     * chapter C2 (post p9 not stored) gives C1 quiz true and post false, C2 false and false, and D
     * quiz true and post false.
     */
    fun updateCourseAndQuizAvailabilityForCategories(libraryBookId: String?) {
        //1- get the categories for the library book
        val allCategories = getCategories(libraryBookId)
        val categoriesMap = allCategories.filter { it.id != null }.associateBy { it.id!! }
        //2 - get the posts and quizzes ids of the library book
        val postIds = getPostsIds(libraryBookId)
        val quizzesIds = getQuizzesIds(libraryBookId)
        //3 - filter the discipline, super discipline and discipline section categories
        val disciplinesAndSectionsCategories = allCategories.filter {
            it.contentType == ContentType.DISCIPLINE
                    || it.contentType == ContentType.SUPER_DISCIPLINE
                    || it.contentType == ContentType.DISCIPLINE_SECTION
        }
        //4 - for each category
        for (category in disciplinesAndSectionsCategories) {
            // These start as null. If every chapter descendant has a null id, the loop skips them
            // all and null is written, which makes areCourseAndQuizAvailableInDiscipline fall back
            // to walking the children.
            var hasQuiz: Boolean? = null
            var hasPost: Boolean? = null
            val hasQuizCategoryDescendantsList = mutableMapOf<String, Boolean>()
            val hasPostCategoryDescendantsList = mutableMapOf<String, Boolean>()

            //5 - get the category descendants
            val categoryDescendants = getCategoryDescendants(category, categoriesMap)
            //get the chapters children descendants
            val chapterDescendants = categoryDescendants.filter { it.contentType == ContentType.CHAPTER ||
                    it.contentType == ContentType.DIMENSION_TEST ||
                    it.isAnnalsOrEssential ||
                    it.contentType == ContentType.VIDEO_RECORDER ||
                    it.contentType == ContentType.VIDEO_RECORDER_RESULT}
            if (chapterDescendants.isNotEmpty()) {
                for (chapter in chapterDescendants) {
                    val chapterId = chapter.id ?: continue
                    //get the quizzes and posts ids for each chapter
                    val chapterQuizzesIds = chapter.childList?.filter { it.type == ContentChildType.QUIZ }?.mapNotNull { it.id }
                            ?: emptyList()
                    // The ids come from the childList, but they count only when a quiz with that
                    // id is actually stored in this book.
                    val chapterHasQuiz = chapterQuizzesIds.any { quizzesIds.contains(it) }

                    val chapterPostsIds = chapter.childList?.filter { it.type == ContentChildType.POST }?.mapNotNull { it.id }
                            ?: emptyList()
                    val chapterHasPost = chapterPostsIds.any { postIds.contains(it) }

                    hasQuizCategoryDescendantsList[chapterId] = chapterHasQuiz
                    hasPostCategoryDescendantsList[chapterId] = chapterHasPost

                    hasQuiz = (hasQuiz == true) || chapterHasQuiz
                    hasPost = (hasPost == true) || chapterHasPost
                }

            } else {
                //6 - if the category has no chapter descendants, get the quizzes and posts ids of the category itself
                val disciplineChaptersQuizzesIds = category.childList?.filter { it.type == ContentChildType.QUIZ }?.mapNotNull { it.id }
                        ?: emptyList()
                // A category with no chapter-like descendants is judged only by its own direct
                // POST and QUIZ children.
                hasQuiz = disciplineChaptersQuizzesIds.any { quizzesIds.contains(it) }

                val disciplineChaptersPostsIds = category.childList?.filter { it.type == ContentChildType.POST }?.mapNotNull { it.id }
                        ?: emptyList()
                hasPost = disciplineChaptersPostsIds.any { postIds.contains(it) }
            }

            //7 - update the hasPost and hasQuiz fields for the category and its chapter descendants
            val categoryDescendantsAndParentIds = chapterDescendants.mapNotNull { it.id() }.toMutableList()
            category.id?.let { parentId ->
                categoryDescendantsAndParentIds.add(parentId)
            }

            val dbCategoryBox = contentBoxStore?.boxFor(DBCategory::class.java)
            if (dbCategoryBox != null) {
                val idsArray = categoryDescendantsAndParentIds.toTypedArray()
                val dbCategories = dbCategoryBox.query().`in`(DBCategory_.id, idsArray).and().equal(DBCategory_.libraryBookId, libraryBookId ?: APP_ID_MAIN).build().find()
                if (dbCategories.isNotEmpty()) {
                    dbCategories.forEach {
                        // The parent row also stores the ids of every descendant, not only the
                        // chapters, which is what getCategoryWithChildrenLoaded reads later.
                        if (it.id == category.id()) {
                            it.hasPost = hasPost
                            it.hasQuiz = hasQuiz
                            if (categoryDescendants.isNotEmpty()) {
                                it.setCategoriesDescendants(categoryDescendants.mapNotNull { it.id() })
                            }
                        } else {
                            // A descendant row takes only the values computed for its id. A row
                            // with no entry in these maps keeps its stored flags.
                            hasPostCategoryDescendantsList[it.id]?.let { hasPostForDescendant ->
                                it.hasPost = hasPostForDescendant
                            }
                            hasQuizCategoryDescendantsList[it.id]?.let { hasQuizForDescendant ->
                                it.hasQuiz = hasQuizForDescendant
                            }
                        }
                    }
                    try {
                        // One put per processed category. A failure is logged, and the loop goes
                        // on to the next category.
                        dbCategoryBox.put(dbCategories)
                    } catch (e: Exception) {
                        Timber.e("Error updating elements")
                    }

                }
            }
        }
    }

    /**
     * Pre-order depth-first list of all category descendants, resolved through the id map. An id
     * missing from the map is skipped together with its subtree. A category reachable through two
     * parents appears once for each path.
     */
    private fun getCategoryDescendants(parentCategory: Category, allCategoriesByIdMap: Map<String, Category>): List<Category> {
        val descendants = ArrayList<Category>()
        val childList = parentCategory.childList?.filter { it.type == ContentChildType.CATEGORY }?.mapNotNull { it.id }?.toList()

        if (!childList.isNullOrEmpty()) {
            //add all categories children found in the childList and call getCategoryDescendants for these children
            for (categoryChildId in childList) {
                val categoryDescendant = allCategoriesByIdMap[categoryChildId] ?: continue
                descendants.add(categoryDescendant)
                val grandchildList = categoryDescendant.childList
                //get the descendants if the childList is not empty
                if (!grandchildList.isNullOrEmpty()) {
                    descendants.addAll(getCategoryDescendants(categoryDescendant, allCategoriesByIdMap))
                }
            }
        }
        return descendants
    }

    /**
     * Sums the sizes of the questionList of every quiz below the category, recursing into
     * subcategories. A quiz with a null list adds 0.
     */
    override fun getNumberOfQuestionsInCategory(category: Category): Int {
        var numberOfQuestions = 0
        val contentToInclude = EnumSet.of(ContentChildType.CATEGORY, ContentChildType.QUIZ)
        val categoryChildren = getCategoryChildren(category, contentToInclude)

        for (child in categoryChildren) {
            if (child is Category) {
                numberOfQuestions += getNumberOfQuestionsInCategory(child)
            } else if (child is Quiz) {
                numberOfQuestions += child.questionList?.size ?: 0
            }
        }

        return numberOfQuestions
    }

    /**
     * Finds the first resolvable parent of a content item. A category is looked up strictly in the
     * current loaded book. Posts, quizzes and questions are looked up by id in any book. A
     * question's parent is its quiz, taken from quizzId, and not from linkedParentsList.
     */
    override fun getContentParent(contentId: String?, contentType: ContentChildType?): Content? {

        if (contentId != null && contentType != null) {
            if (ContentChildType.CATEGORY == contentType) {
                val category = getCategory(contentId)
                category?.let {
                    return getAvailableParent(it.linkedParentsList, null)
                }
            } else if (ContentChildType.POST == contentType) {
                val post = getPost(contentId)
                post?.let {
                    return getAvailableParent(it.linkedParentsList, null)

                }
            } else if (ContentChildType.QUIZ == contentType) {
                val quiz = getQuiz(contentId)
                quiz?.let {
                    return getAvailableParent(it.linkedParentsList, null)

                }
            } else if (ContentChildType.QUESTION == contentType) {
                val question = getQuestion(contentId)
                question?.let {
                    return getQuiz(it.quizzId)

                }
            }
        }
        return null
    }

    /**
     * Walks the parent links in order and returns the first one that resolves. POST links are
     * looked up in any book, and CATEGORY links in the given book or the current loaded one. Links
     * of any other type reset the result to null and the walk moves on. If nothing resolves,
     * including for a null or empty list, it returns null.
     */
    private fun getAvailableParent(parentList: List<ContentChild>?, libraryBookId: String?): Content? {
        var content: Content? = null
        parentList.let { list ->
            if (!list.isNullOrEmpty()) {
                for (contentChild in list) {
                    when (contentChild.type) {
                        ContentChildType.POST -> content = getPost(contentChild.id)
                        ContentChildType.CATEGORY -> content = getCategory(contentChild.id, libraryBookId
                                ?: currentLoadedLibraryBookId)
                        else -> content = null
                    }
                    if (content != null) {
                        break
                    }
                }
            }

        }
        return content
    }

    /**
     * Variant with an explicit book. Content with a null id, or a null type, gives null.
     */
    override fun getContentParent(content: Content?, libraryBookId: String?, contentType: ContentChildType?): Content? {

        if (content != null && content.id() != null && contentType != null) {
            return getContentParent(content.id(), libraryBookId, contentType)
        }
        return null
    }

    /**
     * The category itself is looked up in libraryBookId or the current book. The original,
     * possibly null, libraryBookId is passed on to getAvailableParent, which applies the same
     * fallback again.
     */
    private fun getContentParent(contentId: String?, libraryBookId: String?, contentType: ContentChildType?): Content? {

        if (contentId != null && contentType != null) {
            val libraryBook = libraryBookId ?: currentLoadedLibraryBookId
            if (ContentChildType.CATEGORY == contentType) {
                val category = getCategory(contentId, libraryBook)
                category?.let {
                    return getAvailableParent(it.linkedParentsList, libraryBookId)
                }
            } else if (ContentChildType.POST == contentType) {
                val post = getPost(contentId)
                post?.let {
                    return getAvailableParent(it.linkedParentsList, libraryBookId)

                }
            } else if (ContentChildType.QUIZ == contentType) {
                val quiz = getQuiz(contentId)
                quiz?.let {
                    return getAvailableParent(it.linkedParentsList, libraryBookId)

                }
            } else if (ContentChildType.QUESTION == contentType) {
                val question = getQuestion(contentId)
                question?.let {
                    return getQuiz(it.quizzId)

                }
            }
        }
        return null
    }

    /**
     * Tries each content type in array order and returns the first parent found.
     */
    override fun getContentParent(contentId: String?, contentTypes: Array<ContentChildType>?): Content? {
        var content: Content? = null
        if (contentId != null && contentTypes != null) {
            for (type in contentTypes) {
                content = getContentParent(contentId, type)
                if (content != null) {
                    break
                }
            }
        }
        return content
    }

    /**
     * Lists every resolvable POST or CATEGORY parent of a category, in link order, skipping links
     * that do not resolve. Parent categories are looked up strictly in the current loaded book. A
     * null id gives null, while a category that is not found, or has no links, gives an empty
     * list.
     */
    override fun getCategoryParents(contentId: String?): List<Content>? {

        if (contentId == null) {
            return null
        }
        val category = getCategory(contentId)
        if (category != null) {
            val parentList = ArrayList<Content>()

            val linkedParentList = category.linkedParentsList

            if (!linkedParentList.isNullOrEmpty()) {
                for (parent in linkedParentList) {

                    when (parent.type) {
                        ContentChildType.POST -> {
                            val post = getPost(parent.id)
                            if (post != null) {
                                parentList.add(post)
                            } else {
                                continue
                            }
                        }
                        ContentChildType.CATEGORY -> {
                            val parentCategory = getCategory(parent.id)
                            if (parentCategory != null) {
                                parentList.add(parentCategory)
                            } else {
                                continue
                            }
                        }
                        else -> continue
                    }
                }

                return parentList
            }

        }
        return emptyList()
    }

    /**
     * Replaces one book's post rows. Unlike the other store methods, the query and the remove run
     * outside the try, so an exception there reaches the caller. An exception during mapping or
     * the put is only printed.
     */
    override fun storePostList(postList: List<Post>, libraryBookId: String?, storeWithoutLoading: Boolean) {
        if (postList.isNotEmpty()) {
            val dbPostMapper = DBPostMapper(libraryBookId ?: APP_ID_MAIN)
            val dbPostListMapper = ListMapper(dbPostMapper)
            val dbPostBox = contentBoxStore?.boxFor(DBPost::class.java)
            val existingDBPostList = dbPostBox?.query()?.equal(DBPost_.libraryBookId, libraryBookId ?: APP_ID_MAIN)?.build()?.find()
            dbPostBox?.remove(existingDBPostList)
            try {
                val dbPostList = dbPostListMapper.map(postList)
                dbPostBox?.putBatched(dbPostList, dbPostList.size)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Looks up a post by id in any book and returns the first match in store order.
     */
    override fun getPost(id: String?): Post? {
        if (id == null) {
            return null
        }
        val dbPostBox = contentBoxStore?.boxFor(DBPost::class.java)
        if (dbPostBox != null) {
            val dbPost = dbPostBox.query().equal(DBPost_.id, id).build().findFirst()
            if (dbPost != null) {
                return DBPostInverseMapper().map(dbPost)
            }
        }
        return null
    }

    /**
     * Fetches posts of one book and returns them in the order of the given ids. Ids that are not
     * found are dropped.
     */
    override fun getPosts(ids: List<String>, libraryBookId: String): List<Post> {
        if (ids.isNotEmpty()) {
            val postIdArray = ids.filterNotNull().toTypedArray()
            val dbPostBox = contentBoxStore?.boxFor(DBPost::class.java)
            if (dbPostBox != null) {
                val dbPostList = dbPostBox.query().`in`(DBPost_.id, postIdArray)
                        .equal(DBPost_.libraryBookId, libraryBookId).build().find()
                if (dbPostList.isNotEmpty()) {
                    val postList = ListMapper(DBPostInverseMapper()).map(dbPostList)
                    return reorderResultsByIdsOrder(postIdArray.asList(), postList).filterIsInstance<Post>()
                }
            }
        }
        return emptyList()
    }

    /**
     * Every post of the current loaded book, in store order.
     */
    override fun getStoredPosts(): List<Post> {
        val dbPostBox = contentBoxStore?.boxFor(DBPost::class.java)
        if (dbPostBox != null) {
            val dbPostList = dbPostBox.query().equal(DBPost_.libraryBookId, currentLoadedLibraryBookId).build().find()

            if (dbPostList.isNotEmpty()) {
                return ListMapper(DBPostInverseMapper()).map(dbPostList)
            }
        }
        return emptyList()
    }

    /**
     * Ids of one book's posts, with null meaning main.
     * updateCourseAndQuizAvailabilityForCategories uses them to check which post children actually
     * exist.
     */
    private fun getPostsIds(libraryBookId: String?): List<String> {
        val dbPostBox = contentBoxStore?.boxFor(DBPost::class.java)
        if (dbPostBox != null) {
            val postsListIds = dbPostBox.query()
                    .equal(DBPost_.libraryBookId, libraryBookId ?: APP_ID_MAIN)
                    .build().property(DBPost_.id)
                    .findStrings()
            if (postsListIds != null && postsListIds.isNotEmpty()) {
                return postsListIds.toList()
            }
        }
        return emptyList()
    }

    /**
     * Replaces one book's question rows, following the same remove-then-put pattern. An empty list
     * returns early and keeps the old rows.
     */
    override fun storeApiQuestionList(questionList: List<ApiQuestion>, libraryBookId: String?, storeWithoutLoading: Boolean) {
        if (questionList.isNotEmpty()) {

            val dbQuestionMapper = DBQuestionMapper(libraryBookId ?: APP_ID_MAIN)
            val dbQuestionListMapper = ListMapper(dbQuestionMapper)
            val dbQuestionBox = contentBoxStore?.boxFor(DBQuestion::class.java)
            if (dbQuestionBox != null) {
                try {
                    val existingDBQuestionList = dbQuestionBox.query().equal(DBQuestion_.libraryBookId, libraryBookId ?: APP_ID_MAIN).build().find()
                    dbQuestionBox.remove(existingDBQuestionList)

                    val dbQuestionList = dbQuestionListMapper.map(questionList)
                    dbQuestionBox.putBatched(dbQuestionList, dbQuestionList.size)
                } catch (e: Exception) {
                    Timber.e("Error storing new api questions list")
                }
            }
        }
    }

    /**
     * Looks up a question by id in any book and returns the first match.
     */
    override fun getQuestion(id: String?): Question? {
        if (id == null) {
            return null
        }
        val dbQuestionBox = contentBoxStore?.boxFor(DBQuestion::class.java)
        if (dbQuestionBox != null) {
            val dbQuestion = dbQuestionBox.query().equal(DBQuestion_.id, id).build().findFirst()
            if (dbQuestion != null) {
                return DBQuestionInverseMapper().map(dbQuestion)
            }
        }
        return null
    }

    /**
     * Fetches questions of one book and returns them in the order of the given ids. Ids that are
     * not found are dropped.
     */
    private fun getQuestions(questionIds: List<String>, libraryBookId: String?): List<Question> {
        if (questionIds.isNotEmpty()) {
            val questionIdsArray = questionIds.filterNotNull().toTypedArray()
            val dbQuestionBox = contentBoxStore?.boxFor(DBQuestion::class.java)
            if (dbQuestionBox != null) {
                val dbQuestionList = dbQuestionBox.query().`in`(DBQuestion_.id, questionIdsArray).equal(DBQuestion_.libraryBookId, libraryBookId).build().find()
                if (dbQuestionList.isNotEmpty()) {
                    val questionList = ListMapper(DBQuestionInverseMapper()).map(dbQuestionList)
                    return reorderResultsByIdsOrder(questionIdsArray.asList(), questionList).filterIsInstance<Question>()
                }
            }
        }
        return emptyList()
    }

    /**
     * Questions of one quiz, filtered by book, with null meaning the current loaded book, in store
     * order.
     */
    override fun getQuestionsForQuiz(quizId: String?, libraryBookId: String?): List<Question> {
        if (quizId != null) {
            val libraryBook = libraryBookId ?: currentLoadedLibraryBookId
            val dbQuestionBox = contentBoxStore?.boxFor(DBQuestion::class.java)
            if (dbQuestionBox != null) {
                val dbQuestionList = dbQuestionBox.query()
                        .equal(DBQuestion_.quizId, quizId)
                        .equal(DBQuestion_.libraryBookId, libraryBook).build().find()

                if (dbQuestionList.isNotEmpty()) {
                    return ListMapper(DBQuestionInverseMapper()).map(dbQuestionList)
                }
            }
        }
        return emptyList()
    }

    /**
     * Stores the quizzes found in a book folder. It collects every embedded question, deduplicated
     * by id with the last one winning, and stores the questions. It then maps the api quizzes to
     * Quiz objects, back to ApiQuiz and to Quiz again before storing them. When none of the
     * quizzes has any question, nothing at all is stored, quizzes included.
     */
    override fun rewriteApiQuizList(apiQuizList: List<ApiQuiz>?, folder: File) {
        if (apiQuizList == null) {
            return
        }
        val libraryBookId = folder.name //the folder name is used as the library book id
        //extract and store the questions
        val apiQuestions = HashMap<String, ApiQuestion>()
        for (apiQuiz in apiQuizList) {
            val questions = apiQuiz.questions
            if (questions != null) {
                for (question in questions) {
                    apiQuestions[question.id] = question
                }
            }
        }

        val questionList = apiQuestions.values.toList()
        if (questionList.isNotEmpty()) {
            storeApiQuestionList(questionList, libraryBookId, false)
            //map the api quizzes to quizzes, back to api quizzes and again to quizzes
            val quizList = ListMapper(ApiQuizMapper()).map(apiQuizList)
            val quizListToStore = ListMapper(ApiQuizInverseMapper()).map(quizList)

            val storedQuizList = ListMapper(ApiQuizMapper()).map(quizListToStore)?.filterNotNull()

            storeQuizList(storedQuizList ?: emptyList(), libraryBookId, false)
        }

    }

    /**
     * Stores quizzes coming from the api. Questions are deduplicated by id and stored, and an
     * empty set of questions leaves the old question rows in place. Quizzes are then keyed by id,
     * so a later quiz with the same id replaces an earlier one, and every quiz with a null id
     * shares the "" key, so only one of them is kept. Because a HashMap is used, the stored order
     * is not the input order.
     */
    override fun storeApiQuizList(apiQuizList: List<ApiQuiz>?, libraryBookId: String?, storeWithoutLoading: Boolean) {
        if (apiQuizList != null) {
            //extract and store the questions
            val apiQuestions = HashMap<String, ApiQuestion>()

            for (apiQuiz in apiQuizList) {
                val questions = apiQuiz.questions
                if (questions != null) {
                    for (question in questions) {
                        apiQuestions[question.id] = question
                    }
                }
            }

            storeApiQuestionList(apiQuestions.values.toList(), libraryBookId, storeWithoutLoading)
            //map the api quizzes by id

            val quizMap = HashMap<String, Quiz>(apiQuizList.size)
            val apiQuizMapper = ApiQuizMapper()
            for (element in apiQuizList) {
                val quiz = apiQuizMapper.map(element)
                if (quiz != null) {
                    val id = quiz.id() ?: ""
                    quizMap[id] = quiz
                }
            }
            storeQuizList(ArrayList(quizMap.values), libraryBookId, storeWithoutLoading)
        }
    }

    /**
     * Replaces one book's quiz rows. An empty list returns early and keeps the existing rows.
     */
    override fun storeQuizList(quizList: List<Quiz>, libraryBookId: String?, storeWithoutLoading: Boolean) {
        if (quizList.isNotEmpty()) {

            val dbQuizMapper = DBQuizMapper(libraryBookId ?: APP_ID_MAIN)
            val dbQuizListMapper = ListMapper(dbQuizMapper)
            val dbQuizBox = contentBoxStore?.boxFor(DBQuiz::class.java)
            if (dbQuizBox != null) {
                try {
                    val existingDBQuizList = dbQuizBox.query().equal(DBQuiz_.libraryBookId, libraryBookId ?: APP_ID_MAIN).build().find()
                    dbQuizBox.remove(existingDBQuizList)

                    val dbQuizList = dbQuizListMapper.map(quizList)
                    dbQuizBox.putBatched(dbQuizList, dbQuizList.size)
                } catch (e: Exception) {
                    Timber.e("Error storing new quiz list")
                }
            }
        }
    }

    /**
     * Looks up a quiz by id in any book and returns the first match.
     */
    override fun getQuiz(id: String?): Quiz? {
        if (id == null) {
            return null
        }
        val dbQuizBox = contentBoxStore?.boxFor(DBQuiz::class.java)
        if (dbQuizBox != null) {
            val dbQuiz = dbQuizBox.query().equal(DBQuiz_.id, id).build().findFirst()
            if (dbQuiz != null) {
                return DBQuizInverseMapper().map(dbQuiz)
            }
        }
        return null
    }

    /**
     * Fetches quizzes of one book and returns them in the order of the given ids. Ids that are not
     * found are dropped.
     */
    private fun getQuizzes(quizIds: List<String>, libraryBookId: String?): List<Quiz> {
        if (quizIds.isNotEmpty()) {
            val quizIdArray = quizIds.filterNotNull().toTypedArray()
            val dbQuizBox = contentBoxStore?.boxFor(DBQuiz::class.java)
            if (dbQuizBox != null) {
                val dbQuizList = dbQuizBox.query().`in`(DBQuiz_.id, quizIdArray)
                        .equal(DBQuiz_.libraryBookId, libraryBookId)
                        .build().find()
                if (dbQuizList.isNotEmpty()) {
                    val quizList = ListMapper(DBQuizInverseMapper())
                            .map(dbQuizList)
                    return reorderResultsByIdsOrder(quizIdArray.asList(), quizList).filterIsInstance<Quiz>()
                }
            }

        }
        return emptyList()
    }

    /**
     * Maps every quiz of a book by id, with null meaning main. Quizzes with a null id share the ""
     * key, and the last of them is kept.
     */
    override fun getAllQuizzes(libraryBookId: String?): Map<String, Quiz> {
        val dbQuizBox = contentBoxStore?.boxFor(DBQuiz::class.java)
        if (dbQuizBox != null) {
            val dbQuizList = dbQuizBox.query().equal(DBQuiz_.libraryBookId, libraryBookId ?: APP_ID_MAIN)
                    .build().find()
            if (dbQuizList.isNotEmpty()) {
                return ListMapper(DBQuizInverseMapper()).map(dbQuizList).associate { (it.id() ?: "") to it }
            }

        }
        return emptyMap()
    }

    /**
     * Ids of one book's quizzes, with null meaning main. They are used to check which QUIZ
     * children actually exist.
     */
    private fun getQuizzesIds(libraryBookId: String?): List<String> {
        val dbQuizBox = contentBoxStore?.boxFor(DBQuiz::class.java)
        if (dbQuizBox != null) {
            val quizzesListIds = dbQuizBox.query()
                    .equal(DBQuiz_.libraryBookId, libraryBookId ?: APP_ID_MAIN)
                    .build().property(DBQuiz_.id)
                    .findStrings()
            if (quizzesListIds != null && quizzesListIds.isNotEmpty()) {
                return quizzesListIds.toList()
            }
        }
        return emptyList()
    }

    /**
     * Resets the shared store and points this instance at the new store. Calls made after this
     * method use the new store.
     */
    override fun deleteStoredContent() {
        ObjectBox.resetContentBoxStore()
        contentBoxStore = ObjectBox.contentBoxStore
    }

    override fun deleteAllLibraryBooks(freeLibraryBookIds: List<String>) {
        contentStorage.deleteAllLibraryBooksExceptFreeLibraryBook(freeLibraryBookIds)
    }

    override fun deleteAllMediaFiles() {
        contentStorage.deleteMediaFiles()
    }

    /**
     * Removes a book's categories, posts, quizzes and questions, with null meaning main. Each box
     * has its own try, so a failure in one does not stop the others. Media rows and adaptive rows
     * are not touched.
     */
    override fun deleteLibraryBookContent(libraryBookId: String?) {
        val libraryBookIdToDelete = libraryBookId ?: APP_ID_MAIN
        //delete categories
        val dbCategoryBox = contentBoxStore?.boxFor(DBCategory::class.java)
        if (dbCategoryBox != null) {
            try {
                val existingDBCategoryList = dbCategoryBox.query().equal(DBCategory_.libraryBookId, libraryBookIdToDelete).build().find()
                dbCategoryBox.remove(existingDBCategoryList)
            } catch (e: Exception) {
                Timber.e("Error deleting categories list")
            }
        }

        //delete posts
        val dbPostBox = contentBoxStore?.boxFor(DBPost::class.java)
        if (dbPostBox != null) {
            try {
                val existingDBPostList = dbPostBox.query().equal(DBPost_.libraryBookId, libraryBookIdToDelete).build().find()
                dbPostBox.remove(existingDBPostList)
            } catch (e: Exception) {
                Timber.e("Error deleting posts")
            }
        }

        //delete quizzes
        val dbQuizBox = contentBoxStore?.boxFor(DBQuiz::class.java)
        if (dbQuizBox != null) {
            try {
                val existingDBQuizList = dbQuizBox.query().equal(DBQuiz_.libraryBookId, libraryBookIdToDelete).build().find()
                dbQuizBox.remove(existingDBQuizList)
            } catch (e: Exception) {
                Timber.e("Error deleting quizzes list")
            }
        }

        //delete questions
        val dbQuestionBox = contentBoxStore?.boxFor(DBQuestion::class.java)
        if (dbQuestionBox != null) {
            try {
                val existingDBQuestionList = dbQuestionBox.query().equal(DBQuestion_.libraryBookId, libraryBookIdToDelete).build().find()
                dbQuestionBox.remove(existingDBQuestionList)
            } catch (e: Exception) {
                Timber.e("Error deleting questions list")
            }
        }
    }

    /**
     * Gathers the distinct ids of every media row in all books and lets the file storage remove
     * files whose id is not among them. An empty box passes an empty list.
     */
    override fun deleteUnreferencedMediaFiles() {
        val dbMediaBox = contentBoxStore?.boxFor(DBMedia::class.java)
        if (dbMediaBox != null) {
            val mediaIds = dbMediaBox.query().build().property(DBMedia_.id)
                    .findStrings()?.filterNotNull()?.distinct()
            contentStorage.deleteMediasNotInIds(mediaIds ?: emptyList())
        }
    }

    /**
     * Only media flagged as thumbnails are kept here, so the thumbnail folder keeps files for
     * thumbnail rows and drops the rest; the media folder is left as it is.
     */
    fun deleteUnreferencedMediaThumbnailsFiles() {
        val dbMediaBox = contentBoxStore?.boxFor(DBMedia::class.java)
        if (dbMediaBox != null) {
            val mediaIds = dbMediaBox.query().equal(DBMedia_.thumbnail, true)
                    .build().property(DBMedia_.id)
                    .findStrings()?.filterNotNull()?.distinct()
            contentStorage.deleteMediaThumbnailsNotInIds(mediaIds ?: emptyList())
        }
    }

    /**
     * Removes the deleted book's media rows, then deletes only the files that no remaining row
     * references. For example, if book B had m1 and m2 and main also has m2, both B rows are
     * removed, m2 is still found, and only the file for m1 is deleted. The file ids come from the
     * book's rows, not from the mediaIds argument.
     */
    override fun deleteUnusedMediaFilesAfterLibraryBookDelete(mediaIds: List<String>, deletedLibraryBookId: String) {
        //remove the medias of the deleted library book from the dbMedia table
        val dbMediaBox = contentBoxStore?.boxFor(DBMedia::class.java)
        if (dbMediaBox != null) {
            try {
                val dbMediasListToDelete = dbMediaBox.query().equal(DBMedia_.libraryBookId, deletedLibraryBookId).build().find()
                val dbMediaListIdsToDelete = dbMediasListToDelete?.map { it.id }?.toMutableList()
                Timber.i("Medias found for libraryBook to delete from DBMedia table : ${dbMediaListIdsToDelete?.size ?: 0}")
                //delete all medias queried
                dbMediaBox.remove(dbMediasListToDelete)

                if (!dbMediaListIdsToDelete.isNullOrEmpty()) {
                    //check if remaining medias in the dbMedia table reference some of the deleted media ids and remove them from the mediaIdsToDelete list so that the files are not deleted
                    val dbMediasReferencedList = dbMediaBox.query().`in`(DBMedia_.id, dbMediaListIdsToDelete.toTypedArray()).build().find()
                    val dbMediaListReferencedIds = dbMediasReferencedList?.map { it.id }?.distinct()

                    val mediaIdsToDelete = if (dbMediaListReferencedIds != null) {
                        dbMediaListIdsToDelete.filterNot { dbMediaListReferencedIds.contains(it) }.toMutableList()
                    } else {
                        dbMediaListIdsToDelete
                    }

                    Timber.i("Medias files not used anymore to be deleted : ${mediaIdsToDelete.size}")
                    contentStorage.deleteMedias(mediaIdsToDelete)
                }

            } catch (e: Exception) {
                Timber.e("Error deleting media list")
            }
        }
    }

    /**
     * From here on, many interface members keep no data in this implementation: the store methods
     * do nothing, and the reads return null, an empty collection, false or zero.
     */
    override fun storeAppConfigurations(appConfigurations: AppConfigurations) {
        //ignored
    }

    override fun getAppConfigurations(): AppConfigurations? {
        return null
    }

    override fun storeLibrary(libraryRootBox: LibraryBox) {
        //ignored
    }

    override fun getLibrary(): LibraryBox? {
        return null
    }

    override fun getEvent(eventId: String): Event? {
        return null
    }

    override fun storeEventList(eventList: List<Event>) {
        //ignored
    }

    override fun hasStoredContent(): Boolean {
        return false
    }

    override fun isAnnalsAvailableInDiscipline(disciplineCategory: Category): Boolean {
        return false
    }

    override fun getFavoriteCategories(favoriteList: List<Favorite>): List<Category> {
        return emptyList()
    }

    override fun getSponsorsMap(): Map<String, SponsorInfo> {
        return emptyMap()
    }

    override fun getSponsor(sponsorId: String): SponsorInfo? {
        return null
    }

    override fun storeSponsorList(sponsorInfoList: List<SponsorInfo>) {
        //ignored
    }

    override fun canBePodcasted(category: Category): Boolean {
        return false
    }

    override fun loadPostsAndQuizzes() {
    }

    override fun clearEditoContent() {
    }

    /**
     * Only records the opened book id. No content is loaded here.
     */
    override fun loadLibraryBookForceSyncContent(libraryBookId: String) {
        this.currentOpenedForceSyncBookId = libraryBookId
    }

    override fun onLibraryBookForceSyncedClosed(libraryBookId: String?) {
        currentOpenedForceSyncBookId = null
    }

    override fun getEventsMap(): Map<String, Event>? {
        return emptyMap()
    }

    override fun getCoachingObjectiveList(): List<CoachingObjective> {
        return emptyList()
    }

    override fun storeCoachingObjectiveList(coachingObjectiveList: List<CoachingObjective>) {
        //ignored
    }

    override fun getLibraryBooksByScores(): List<LibraryBook> {
        return emptyList()
    }

    override fun storeLibraryBooksByScores(libraryBooksByScore: List<LibraryBook>) {
        //ignored
    }

    override fun getRanking(): ApiRanking? {
        return null
    }

    override fun storeRanking(ranking: ApiRanking?) {
        //ignored
    }

    override fun storeApplicationList(applicationList: List<ApplicationDescription>) {
        //ignored
    }

    override fun getNumberOfCoursesInCategory(category: Category): Int {
        return 0
    }

    override fun storeQuestionList(questionList: List<Question>) {
        //ignored
    }

    override fun getApplicationDescription(applicationId: String): ApplicationDescription? {
        return null
    }

    override fun isFileDataExists(model: FileContentStorageModel?): Boolean {
        return false
    }

    override fun readMyFuture(): MyFutureBox? {
        return null
    }

    override fun storeMyFuture(myFutureResponse: ApiMyFuture?) {
        //ignored
    }

    override fun readSchoolBasketRootBox(): MyFutureBox? {
        return null
    }

    /**
     * Replaces one book's adaptive chapter rows. A null or empty list leaves the existing rows in
     * place. The remove runs outside the try, and an exception during mapping or the put is
     * printed.
     */
    override fun storeChapterAdaptiveList(adaptiveList: List<ApiChapterAdaptive>?, libraryBookId: String) {
        if (!adaptiveList.isNullOrEmpty()) {
            val dbAdaptiveMapper = DBChapterAdaptiveMapper(libraryBookId)
            val dbAdaptiveListMapper = ListMapper(dbAdaptiveMapper)
            val dbAdaptiveBox = contentBoxStore?.boxFor(DBCategoryAdaptive::class.java)
            val existingDBAdaptiveList = dbAdaptiveBox?.query()?.equal(DBCategoryAdaptive_.libraryBookId, libraryBookId)?.build()?.find()
            dbAdaptiveBox?.remove(existingDBAdaptiveList)
            try {
                val dbAdaptiveList = dbAdaptiveListMapper.map(adaptiveList)
                dbAdaptiveBox?.putBatched(dbAdaptiveList, dbAdaptiveList.size)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A null or empty categoryId gives null. Otherwise it returns the first adaptive row with this
     * categoryId in any book, with no book filter.
     */
    override fun getAdaptiveForCategory(categoryId: String?): ApiChapterAdaptive? {
        if (TextUtils.isEmpty(categoryId)) {
            return null
        }
        val dbAdaptiveBox = contentBoxStore?.boxFor(DBCategoryAdaptive::class.java)
        val dbAdaptive = dbAdaptiveBox?.query()?.equal(DBCategoryAdaptive_.categoryId, categoryId!!)?.build()?.findFirst() ?: return null

        return DBChapterAdaptiveInverseMapper().map(dbAdaptive)
    }

    /**
     * Runs the migration step of DBContentMigration for one book on the current store and returns
     * the Boolean it reports.
     */
    fun migrateContentIfNeeded(libraryBookId: String): Boolean {
        val migrationManager = DBContentMigration(contentBoxStore)
        return migrationManager.migrateMainContentForV5_4(libraryBookId)
    }

    /**
     * APP_ID_MAIN is the book id used whenever a null book id is given. sInstance holds the single
     * manager.
     */
    companion object {

        @Deprecated("Use appId")
        const val APP_ID_MAIN = "main"
        private var sInstance: DBContentManager? = null

        /**
         * Creates the manager on the first call only. Later calls return that same instance and
         * ignore their arguments, including a different storage or asset file name.
         */
        fun getInstance(context: Context, fileContentStorage: FileContentStorage, initialContentDBAssetFileName: String?): IStaticContentManager {
            if (sInstance == null) {
                sInstance = DBContentManager(context.applicationContext, fileContentStorage, initialContentDBAssetFileName)
            }
            return sInstance!!
        }
    }

}
