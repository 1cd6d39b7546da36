/*
 * Decides whether a category, course or quiz is free, unlocked by subscription, open as the single
 * free try, or locked, and records which category used that free try. getCategoryLockedStatus
 * first asks whether the category is locked by its own lockState or by the logged user's profile
 * config. It then lets free-zip downloads and subscriptions unlock it, and finally compares
 * free-try ids stored in private shared preferences. getCourseLockedStatus and getQuizLockedStatus
 * refine a LOCKED result with their own stored ids. The save… methods record the free try, so
 * later checks give UNLOCKED_IS_FIRST_TRY for that category and LOCKED for other categories of the
 * same book.
 */
package com.jaldevan.balthazar.android.core.datasources

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.internal.LinkedTreeMap
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.CategoryLockState
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils
import com.jaldevan.balthazar.android.utils.FlavorUtils

class ContentLockedManager(context: Context) {

    private val appContext : Context = context.applicationContext

    /**
     * This is a dedicated preferences file holding only the free-try ids written by the save…
     * methods.
     */
    private val sharedPreferences : SharedPreferences by lazy { appContext.getSharedPreferences("com.jaldevan.balthazar.android.core.sharedPrefs", Context.MODE_PRIVATE) }

    private val userSessionManager: UserSessionManager by lazy {
        DatasourceFactory.getUserSessionManager(appContext)
    }

    private val libraryBookManager: LibraryBookManager by lazy {
        DatasourceFactory.libraryBookManager(appContext)
    }

    private val nomadPlusManager: INomadPlusManager by lazy {
        DatasourceFactory.nomadPlusManager(appContext)
    }

    private fun isUserParent():Boolean {
        return userSessionManager.isParentAccessType
    }

    /**
     * The config is built on first use and kept for the life of this instance. A missing or empty
     * profile map falls back to flavor defaults. When the map is present, a missing or non-boolean
     * entry gives false for quiz and post and true for essential and annals.
     */
    private val lockConfigForProfile: LockConfigForProfile by lazy {
        val lockedContent = UserProfileUtils.getValueForField(userSessionManager.loggedUser, "lockedContent")
        val map = lockedContent as? LinkedTreeMap<*, *>

        if (map.isNullOrEmpty()) {
            if (FlavorUtils.isAppTestsConcours()) {
                LockConfigForProfile(posts = true, quizzes = true, essentials = true, annals = true)
            } else {
                LockConfigForProfile(posts = false, quizzes = false, essentials = true, annals = true)
            }
        } else {
            LockConfigForProfile(
                map["quiz"] as? Boolean ?: false,
                map["post"] as? Boolean ?: false,
                map["essential"] as? Boolean ?: true,
                map["annals"] as? Boolean ?: true
            )
        }
    }

    private val memberId : String
        get() = userSessionManager.loggedMemberId ?: ""

    companion object {
        const val ANNALS_FREE_CONSUMED : String             = "com.jaldevan.balthazar.android.core.sharedPrefs.annalsFreeConsumed"
        const val ESSENTIAL_FREE_CONSUMED : String          = "com.jaldevan.balthazar.android.core.sharedPrefs.essentialFreeConsumed"
        const val QUIZ_FREE_CONSUMED : String               = "com.jaldevan.balthazar.android.core.sharedPrefs.CourseFreeConsumed"
        const val COURSE_FREE_CONSUMED : String             = "com.jaldevan.balthazar.android.core.sharedPrefs.quizFreeConsumed"
        const val DELIMITER_SAVED_VALUE : String = "-"

    }

    /**
     * This maps the content type to its profile flag. A null or any other type returns false,
     * which means not limited.
     */
    private fun isLimitedAccessForUser(contentTypeValue:ContentType?):Boolean {
            if (ContentType.COURSE == contentTypeValue)
                return lockConfigForProfile.posts
            else if (ContentType.EXERCISE == contentTypeValue)
                return lockConfigForProfile.quizzes
            else if (ContentType.ESSENTIAL == contentTypeValue)
                return lockConfigForProfile.essentials
            else if (ContentType.ANNALS == contentTypeValue)
                return lockConfigForProfile.annals

        return false
    }

    /**
     * Checks run in order, and the first match wins. A category not locked by configuration, or
     * one downloaded in the free zip, is UNLOCKED_ALWAYS_FREE. Otherwise a subscription unlocks
     * it: the global one when a single product is configured, else the one for the category's
     * vendor product. Annals and essentials then get the free-try check, keyed on
     * category.contentType rather than the contentType argument. Example: no stored id gives
     * UNLOCKED_NO_FIRST_TRY_YET, a stored id equal to category.id gives UNLOCKED_IS_FIRST_TRY, and
     * any other id gives LOCKED. Courses and quizzes end at LOCKED here.
     */
    fun getCategoryLockedStatus(category: Category, contentType: ContentType?):ContentLockStatus {

        if (isCategoryLockedByConfiguration(category, contentType)) {
            if (!libraryBookManager.isLibraryBookDownloadedInFreeZip(category.appId)) {
                if (nomadPlusManager.isSingleProductConfigured() && nomadPlusManager.isUserSubscribed()) {
                    return ContentLockStatus.UNLOCKED_BY_SUBSCRIPTION
                } else {
                    if (!nomadPlusManager.isSingleProductConfigured()) {
                        val productVendorId = libraryBookManager.getProductVendorIdForCategory(category)
                        if (nomadPlusManager.isUserSubscribedToProduct(productVendorId)) {
                            return ContentLockStatus.UNLOCKED_BY_SUBSCRIPTION
                        }
                    }
                    if (ContentType.ANNALS == category.contentType) {
                        val annalFreeId: String? = getAnnalFreeConsumedId(category)
                        if (annalFreeId == null) {
                            return ContentLockStatus.UNLOCKED_NO_FIRST_TRY_YET
                        } else if (annalFreeId.equals(category.id)) {
                            return ContentLockStatus.UNLOCKED_IS_FIRST_TRY
                        }
                    } else if (ContentType.ESSENTIAL == category.contentType) {
                        val essentialFreeId: String? = getEssentialFreeConsumedId(category)
                        if (essentialFreeId == null) {
                            return ContentLockStatus.UNLOCKED_NO_FIRST_TRY_YET
                        } else if (essentialFreeId.equals(category.id)) {
                            return ContentLockStatus.UNLOCKED_IS_FIRST_TRY
                        }
                    }
                    return ContentLockStatus.LOCKED
                }
            }
        }
        return ContentLockStatus.UNLOCKED_ALWAYS_FREE
    }

    /**
     * An explicit LOCKED or UNLOCKED lockState overrides the profile. Any other or null state
     * defers to isLimitedAccessForUser.
     */
    private fun isCategoryLockedByConfiguration(category: Category, contentType: ContentType?):Boolean {
        if (category.lockState != null) {
            return if (CategoryLockState.LOCKED == category.lockState) {
                true
            } else if (CategoryLockState.UNLOCKED == category.lockState) {
                false
            } else
                isLimitedAccessForUser(contentType)
        }

        return isLimitedAccessForUser(contentType)
    }


    /**
     * Only a LOCKED result is reconsidered. Example: with "cat1-p9" stored for this book and
     * member, the parsed id is "cat1". A parent with id "cat1" becomes UNLOCKED_IS_FIRST_TRY,
     * while any other parent stays LOCKED.
     */
    fun getCourseLockedStatus(parentCategory: Category): ContentLockStatus {
        var status = getCategoryLockedStatus(parentCategory, ContentType.COURSE)
        if (ContentLockStatus.LOCKED == status) {
            val courseChapterParent: String? = getCourseChapterFreeConsumedId(parentCategory)
            if (courseChapterParent == null) {
                // No free chapter has been used before
                status = ContentLockStatus.UNLOCKED_NO_FIRST_TRY_YET
            } else if (courseChapterParent.equals(parentCategory.id)) {
                // current category was used for the free chapter
                status = ContentLockStatus.UNLOCKED_IS_FIRST_TRY
            }
        }
        return status
    }

    /**
     * This mirrors getCourseLockedStatus, using the quiz slot and ContentType.EXERCISE for the
     * base check.
     */
    fun getQuizLockedStatus(parentCategory: Category): ContentLockStatus {
        var status = getCategoryLockedStatus(parentCategory, ContentType.EXERCISE)
        if (ContentLockStatus.LOCKED == status) {
            val quizChapterParent: String? = getQuizChapterFreeConsumedId(parentCategory)
            if (quizChapterParent == null) {
                // Is the quiz (parent Category for quiz chapter) - No Free Chapter has been used before
                status = ContentLockStatus.UNLOCKED_NO_FIRST_TRY_YET
            } else if (quizChapterParent.equals(parentCategory.id)) {
                // Is the quiz (parent Category for quiz chapter) - current category was used for the free chapter
                status = ContentLockStatus.UNLOCKED_IS_FIRST_TRY
            }
        }

        return status
    }



    /**
     * The key has the form fromLibraryBookId_prefKey_memberId. Each member therefore gets one
     * free-try slot per library book and per kind, and saving again overwrites it.
     */
    private fun buildPrefKey(category:Category, prefKey:String): String {
        return  "${category.fromLibraryBookId}_${prefKey}_${memberId}"
    }

    /**
     * Only annals and essential categories are recorded. Categories of any other content type are
     * ignored.
     */
    fun saveOnAnnalsOrEssentialFreeConsumed(category: Category) {
        memberId // NOSONAR : keep this call, it initializes the lazy userSessionManager
        if (ContentType.ANNALS == category.contentType)
            sharedPreferences.edit().putString(buildPrefKey(category, ANNALS_FREE_CONSUMED), category.id()).apply()
        else if (ContentType.ESSENTIAL == category.contentType)
            sharedPreferences.edit().putString(buildPrefKey(category, ESSENTIAL_FREE_CONSUMED), category.id()).apply()
    }


    private fun getAnnalFreeConsumedId(category: Category): String? {
        return sharedPreferences.getString(buildPrefKey(category, ANNALS_FREE_CONSUMED), null)
    }

    private fun getEssentialFreeConsumedId(category: Category): String? {
        return sharedPreferences.getString(buildPrefKey(category, ESSENTIAL_FREE_CONSUMED), null)
    }

    /**
     * A null category is ignored. The value stored is the category id, the delimiter and then
     * postId, and a null postId is concatenated as the text "null". Only the part before the first
     * delimiter is read back.
     */
    fun saveCourseChapterFreeConsumedId(category: Category?, postId: String?) {
        if (category == null) {
            return
        }
        sharedPreferences.edit().putString(buildPrefKey(category,COURSE_FREE_CONSUMED), category.id() + DELIMITER_SAVED_VALUE + postId).apply()
    }

    private fun getCourseChapterFreeConsumedId(parentCategoryOfCourseChapter: Category): String? {
        var courseChapterIdFree: String? = null
        parentCategoryOfCourseChapter.let {
            // A missing entry leaves the result null, which callers treat as no free chapter used
            // yet.
            val storedVal: String? = sharedPreferences.getString(buildPrefKey(it,COURSE_FREE_CONSUMED), null)
            if (storedVal != null) {
                val  separatedValues = storedVal.split(DELIMITER_SAVED_VALUE)
                // split always returns at least one element, so the result is the text before the
                // first delimiter.
                courseChapterIdFree = if (separatedValues.isNotEmpty())
                    separatedValues.first()
                else
                    storedVal
            }
        }

        return courseChapterIdFree
    }

    fun saveQuizChapterFreeConsumedId(category: Category?, quizType: ContentType?) {
        if (category == null) {
            return
        }
        // A null quiz type is recorded as EXERCISE. Its apiValue follows the delimiter but is not
        // read back by getQuizChapterFreeConsumedId.
        val contentType: ContentType = quizType ?: ContentType.EXERCISE

        sharedPreferences.edit().putString(buildPrefKey(category,QUIZ_FREE_CONSUMED), category.id() + DELIMITER_SAVED_VALUE + contentType.apiValue()).apply()
    }

    /**
     * The lookup is public and uses the same key and parsing as the course variant. It returns
     * null when this book and member have no quiz free try recorded.
     */
    fun getQuizChapterFreeConsumedId(chapterCategory: Category): String? {
        var quizChapterIdFree: String? = null
        chapterCategory.let {
            val storedVal: String? = sharedPreferences.getString(buildPrefKey(it,QUIZ_FREE_CONSUMED), null)
            if (storedVal != null) {
                val  separatedValues = storedVal.split(DELIMITER_SAVED_VALUE)
                quizChapterIdFree = if (separatedValues.isNotEmpty())
                    separatedValues.first()
                else
                    storedVal
            }
        }

        return quizChapterIdFree
    }


}
