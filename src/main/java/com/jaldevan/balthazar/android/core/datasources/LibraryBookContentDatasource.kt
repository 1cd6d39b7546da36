/*
 * Serves a library book's content (categories, posts, quizzes, questions, media and adaptive
 * data), mostly by delegating to an IStaticContentManager, and turns to NetworkManager only for
 * posts that are not stored and for media or thumbnail files. Hierarchy methods call themselves
 * recursively through the manager's getContentParent links until they reach a Category of the
 * wanted ContentType. Asynchronous fetches report through ContentCallback, where null means the
 * content was missing or the download failed. Random question requests go to a RandomQuizGenerator
 * built on the same content manager. A single shared instance is kept in the companion object.
 */
package com.jaldevan.balthazar.android.core.datasources

import androidx.core.util.Pair

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiChapterAdaptive
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorage
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon
import com.jaldevan.balthazar.android.core.model.content.Content
import com.jaldevan.balthazar.android.core.model.content.ContentChildType
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.ContentWithMedia
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.PostWithLogo
import com.jaldevan.balthazar.android.core.model.content.Question
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.media.Media
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.content.quiz.CompleteQuiz
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizContent
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.utils.TextUtils

import java.util.EnumSet

/**
 * The constructor is private, so instances come only from getInstance in the companion object.
 */
class LibraryBookContentDatasource private constructor(
        private val contentManager: IStaticContentManager,
        private val contentStorage: FileContentStorage,
        val networkManager: NetworkManager
) : ILibraryBookContentDatasource {

    /**
     * Built once at construction with the same content manager, so random questions come from the
     * same data as the direct lookups below.
     */
    private var randomQuizGenerator: RandomQuizGenerator = RandomQuizGenerator(contentManager)

    /**
     * Looks up the id as a quiz, then as a category, then as a post, and returns the first
     * non-null match. An id found as both a quiz and a category therefore resolves to the quiz,
     * and null comes back only when all three lookups fail.
     */
    override fun getContentById(contentId: String?): Content? {
        var content: Content? = getQuiz(contentId)
        if (content != null) {
            return content
        }
        content = getCategoryById(contentId)
        if (content != null) {
            return content
        }
        content = getPost(contentId)
        return if (content != null) {
            return content
        } else null
    }

    override fun getCategoryByTitle(title: String?, contentType: ContentType?): Category? {
        return contentManager.getCategoryByTitle(title, contentType)
    }

    override fun getCategory(categoryId: String?): Category? {
        return contentManager.getCategory(categoryId)
    }

    override fun getCategory(categoryId: String?, inLibraryBookId: String?): Category? {
        return contentManager.getCategory(categoryId, inLibraryBookId)
    }

    override fun getCategoryById(categoryId: String?): Category? {
        return contentManager.getCategoryById(categoryId)
    }

    override fun getFirstCategoryForContentType(contentType: ContentType?): Category? {
        return contentManager.getFirstCategoryForContentType(contentType)
    }

    override fun getFirstCategoryOfContentTypeForLibraryBook(contentType: ContentType?, libraryBookId: String?): Category? {
        return contentManager.getFirstCategoryForContentTypeOfLibraryBook(contentType, libraryBookId)
    }

    /**
     * Returns null both when the category is not found and when it has no icon id, because
     * createCategoryWithIcon yields null in either case.
     */
    override fun getCategoryWithIcon(categoryId: String?): CategoryWithIcon? {
        val category = getCategoryById(categoryId)
        return createCategoryWithIcon(category)
    }

    override fun loadDiscipline(id: String?, libraryBookId: String?): Category? {
        return contentManager.getCategoryWithChildrenLoaded(id, libraryBookId)
    }

    override fun getCategoryChildren(parentCategory: Category?): List<Content> {
        // Asks for category, post and quiz children together; null entries from the manager are
        // dropped.
        val children = contentManager.getCategoryChildren(parentCategory, EnumSet.of<ContentChildType>(ContentChildType.CATEGORY, ContentChildType.POST, ContentChildType.QUIZ))
        return children.filterNotNull()
    }

    override fun getCategorySubcategories(parentCategory: Category?): List<Category> {
        val children = contentManager.getCategoryChildren(parentCategory, EnumSet.of<ContentChildType>(ContentChildType.CATEGORY))
        // filterIsInstance keeps only Category results and drops nulls and any other content type.
        return children.filterIsInstance(Category::class.java)
    }

    override fun getCategorySubcategoriesWithIcon(parentCategory: Category?): List<CategoryWithIcon> {
        return if (parentCategory == null) {
            emptyList()
        } else {
            val subcategories = getCategorySubcategories(parentCategory)
            // Only subcategories that have an icon id contribute ids. Their media are fetched in
            // one call scoped to the parent's library book and turned into an id to MediaWithFile
            // map. Unlike createCategoryWithIcon, subcategories without an icon are kept, with a
            // null icon. If getMediums returns null, every entry gets a null icon.
            val mediaIds = subcategories.mapNotNull { it.icon?.id }
            val mediaFilesMap = contentManager.getMediums(mediaIds, parentCategory.fromLibraryBookId)
                    ?.map { it.id to contentManager.getMediumWithFile(it) }?.toMap()
            subcategories.map { category: Category ->
                CategoryWithIcon(category, mediaFilesMap?.get(category.icon?.id))
            }.toList()
        }
    }

    override fun getMenuCategories(): List<Category> = contentManager.categoriesInMenu

    override fun getAllChaptersByDiscipline(libraryBookId: String?, parentCategory: Category?, includeExtraChapters: Boolean): Map<Category, List<Category>> {
        // A null result from the manager becomes an empty map.
        return contentManager.getCategoryChaptersByDiscipline(parentCategory, includeExtraChapters) ?: emptyMap()
    }

    override fun getCategoryParent(category: Category?, contentType: ContentChildType?): Content? {
        return contentManager.getContentParent(category, category?.fromLibraryBookId, contentType)
    }

    /**
     * Each step asks for the CATEGORY-type parent of the current category and stops at the first
     * one whose type is DISCIPLINE. For example, chapter → part → discipline makes one recursive
     * call, at the part, and returns the discipline. The method returns null as soon as a parent
     * is missing or is not a Category.
     */
    override fun getParentDiscipline(category: Category?): Category? {
        if (category != null) {
            // Retrieve recursively the parent until find the discipline
            val parent = getCategoryParent(category, ContentChildType.CATEGORY)
            if (parent is Category) {
                return if (parent.contentType != ContentType.DISCIPLINE) {
                    getParentDiscipline(parent)
                } else {
                    parent
                }
            }
        }
        return null
    }

    override fun getParentCategory(content: Content?): Category? {
        var parentCategory: Category? = null
        if (content != null) {
            // The child type is chosen from the runtime class, so the manager looks up the parent
            // link of the matching kind; anything that is neither a Post nor a Quiz is treated as
            // a category.
            val contentChildType = if (content is Post) {
                ContentChildType.POST
            } else if (content is Quiz) {
                ContentChildType.QUIZ
            } else {
                ContentChildType.CATEGORY
            }
            val parentContent = contentManager.getContentParent(content.id(), contentChildType)
            // A Category parent is returned directly. Otherwise parentContent has the static type
            // Content?, so the call resolves to the Content overload of getParentDiscipline, which
            // returns null for a null parent.
            parentCategory = if (parentContent is Category) {
                parentContent
            } else {
                getParentDiscipline(parentContent)
            }
        }
        return parentCategory
    }

    /**
     * Like getParentCategory, but it keeps going up until it finds a discipline. The recursive
     * call passes a Category, so Kotlin picks the Category overload above, and from then on
     * parents are looked up with getCategoryParent.
     */
    override fun getParentDiscipline(content: Content?): Category? {
        if (content != null) {
            val contentChildType = if (content is Post) {
                ContentChildType.POST
            } else if (content is Quiz) {
                ContentChildType.QUIZ
            } else {
                ContentChildType.CATEGORY
            }
            val parentContent = contentManager.getContentParent(content.id(), contentChildType)
            if (parentContent is Category) {
                return if (parentContent.contentType != ContentType.DISCIPLINE) {
                    getParentDiscipline(parentContent)
                } else {
                    parentContent
                }
            }
        }
        return null
    }

    /**
     * The starting category is never tested itself; the search begins at its parent and moves up
     * one level per call through getParentCategory. It returns null if the chain ends before any
     * ancestor has the requested type.
     */
    override fun getAncestorCategoryOfContentType(category: Category?, ancestorContentType: ContentType): Category? {
        if (category != null) {
            // Retrieve recursively the parent until find the requested content type
            val parent = getParentCategory(category)
            if (parent != null) {
                return if (parent.contentType != ancestorContentType) {
                    getAncestorCategoryOfContentType(parent, ancestorContentType)
                } else {
                    parent
                }
            }
        }
        return null
    }

    override fun areCourseAndQuizAvailable(category: Category?): Pair<Boolean, Boolean> {
        // A null result from the manager becomes a pair of false values.
        return contentManager.areCourseAndQuizAvailableInDiscipline(category) ?: Pair(false, false)
    }

    override fun createCategoryWithIcon(category: Category?): CategoryWithIcon? {
        return category?.let {
            it.icon?.id?.let { imageId ->
                CategoryWithIcon(category, getMediaWithFile(imageId))
            }
        }
    }


    override fun getCategoryPostChildren(parentCategory: Category?): List<Post> {
        val children = contentManager.getCategoryChildren(parentCategory, EnumSet.of<ContentChildType>(ContentChildType.POST))
        return children.filterIsInstance(Post::class.java)
    }

    override fun getCategoryPostWithLogoChildren(parentCategory: Category?): List<PostWithLogo> {
        val results = mutableListOf<PostWithLogo>()
        val children = getCategoryPostChildren(parentCategory)
        for (course in children) {
            // The post's first media entry serves as its logo. getMediaWithFile is called even
            // when that id is null, and the post is added whatever that call returns.
            val logoId = course.mediaList()?.firstOrNull()?.id
            val logoFile = getMediaWithFile(logoId)
            results.add(PostWithLogo(course, logoFile))
        }
        return results.toList()
    }

    override fun getPost(postId: String?): Post? {
        return contentManager.getPost(postId)
    }

    /**
     * The stored post is used when it exists; otherwise the post is requested from the network. A
     * network error is reported as null, so callers cannot tell a failed download from a missing
     * post. The downloaded post goes straight to the callback, and nothing here writes it to the
     * content manager.
     */
    override fun fetchPost(postId: String?, callback: ContentCallback<Post>) {
        val post = contentManager.getPost(postId)
        if (post == null) {
            // If the post is not downloaded, then download it.
            networkManager.getPost(postId, object : NetworkCallback<Post> {
                override fun onSuccess(response: Post) {
                    callback.onContentRetrieved(response)
                }

                override fun onError(error: Error) {
                    callback.onContentRetrieved(null)
                }
            })
        } else {
            callback.onContentRetrieved(post)
        }
    }

    override fun getFirstPostForContentType(contentType: ContentType?): Post? {
        // Returns the first stored post whose contentType equals the argument; with a null
        // argument, this matches a post whose type is null.
        return contentManager.storedPosts.firstOrNull { contentType == it.contentType }
    }

    override fun getCategoryQuizzesChildren(parentCategory: Category?): List<Quiz> {
        val children = contentManager.getCategoryChildren(parentCategory, EnumSet.of<ContentChildType>(ContentChildType.QUIZ))
        return children.filterIsInstance(Quiz::class.java)
    }

    override fun getCategoryQuizzesChildren(parentCategory: Category?, quizContentType: ContentType?): List<Quiz> {
        val results = mutableListOf<Quiz>()
        val quizzes = getCategoryQuizzesChildren(parentCategory)
        for (quiz in quizzes) {
            // A null quizContentType disables the filter, so every quiz child is returned.
            if (quizContentType == null || quiz.isOfContentType(quizContentType)) {
                results.add(quiz)
            }
        }
        return results
    }

    override fun getCategoryCompleteQuizzesChildren(parentCategory: Category?, contentType: ContentType?): List<CompleteQuiz> {
        val results = mutableListOf<CompleteQuiz>()
        val quizzes = getCategoryQuizzesChildren(parentCategory, contentType)
        for (quiz in quizzes) {
            // Set the book id for the corresponding quiz to fetch to be able to load all its questions.
            quiz.fromLibraryBookId = parentCategory?.fromLibraryBookId
            val completeQuiz = getCompleteQuizWithQuestions(quiz)
            if (completeQuiz != null) {
                results.add(completeQuiz)
            }
        }
        return results.toList()
    }

    override fun isChapterContainsSecondaryQuizzes(parentCategory: Category?): Boolean {
        // A null category, or one that is not a chapter, returns false without loading quizzes.
        if (ContentType.CHAPTER == parentCategory?.contentType) {
            // A secondary quiz is any quiz of the chapter that is not an exercise
            val quizzes = getCategoryQuizzesChildren(parentCategory)
            return quizzes.any { quiz ->
                !quiz.isOfContentType(ContentType.EXERCISE)
            }
        }
        return false
    }

    override fun getQuiz(quizId: String?): Quiz? {
        return contentManager.getQuiz(quizId)
    }

    override fun getCompleteQuizWithQuestions(quiz: Quiz?): CompleteQuiz? {
        var completeQuiz: CompleteQuiz? = null
        if (quiz?.id() != null) {
            // All questions stored for the quiz in its book are loaded. Only those whose ids
            // appear in the quiz's questionList are kept, and they are ordered by indexInQuiz, not
            // by the order of that list. For example, a list of [q2, q1] and stored q1 (index 0),
            // q2 (index 1) and q3 give q1, q2, and q3 is dropped. When nothing is stored the
            // result is null, but when stored questions match none of the ids the result is a
            // CompleteQuiz with no questions.
            val containedQuestions = contentManager.getQuestionsForQuiz(quiz.id()!!, quiz.fromLibraryBookId)
            if (containedQuestions.isNotEmpty()) {
                val expectedQuestionsIds = quiz.questionList.mapNotNull { it.id }.toList()
                val quizQuestions = containedQuestions.filter { question ->
                    expectedQuestionsIds.contains(question.id())
                }.sortedBy { it.indexInQuiz }
                completeQuiz = CompleteQuiz(quiz, quizQuestions.toMutableList().filterNotNull())
            }
        }
        return completeQuiz
    }

    override fun getAllQuizzesById(libraryBookId: String?): Map<String, Quiz> {
        return contentManager.getAllQuizzes(libraryBookId) ?: emptyMap()
    }

    override fun getQuestion(questionId: String?): Question? {
        return contentManager.getQuestion(questionId)
    }

    override fun getMedia(id: String?): Media? {
        // A null id returns null here without asking the manager; getMediaWithFile below passes
        // the id through as it is.
        return if (id == null) null else contentManager.getMedium(id)
    }

    override fun getMediaWithFile(mediaId: String?): MediaWithFile? {
        val media = contentManager.getMedium(mediaId)
        return if (media == null) null else contentManager.getMediumWithFile(media)
    }

    override fun fetchMediaFile(mediaWithFile: MediaWithFile?, callback: ContentCallback<MediaWithFile>) {
        // A null or empty download URL returns null without any network call. Otherwise the file
        // is written to the given mediaFile, and on success the same object that was passed in is
        // returned.
        if (TextUtils.isEmpty(mediaWithFile?.media?.downloadUrl())) {
            callback.onContentRetrieved(null)
        } else {
            networkManager.downloadFile(mediaWithFile?.media?.downloadUrl(), mediaWithFile?.mediaFile, object : NetworkCallback<Void> {
                override fun onSuccess(response: Void?) {
                    callback.onContentRetrieved(mediaWithFile)
                }

                override fun onError(error: Error) {
                    // After a first failure there is exactly one retry, from
                    // urlCompressedFallback, and only when hasDifferentFallbackUrl reports that it
                    // differs; a second failure or no usable fallback gives null.
                    if (mediaWithFile?.media != null && mediaWithFile.media.hasDifferentFallbackUrl()) {
                        networkManager.downloadFile(mediaWithFile.media.urlCompressedFallback, mediaWithFile.mediaFile,
                                object : NetworkCallback<Void> {
                                    override fun onSuccess(response: Void?) {
                                        callback.onContentRetrieved(mediaWithFile)
                                    }

                                    override fun onError(error: Error?) {
                                        callback.onContentRetrieved(null)
                                    }
                                })
                    } else {
                        callback.onContentRetrieved(null)
                    }
                }
            })
        }
    }

    override fun getMediaFiles(content: ContentWithMedia?): List<MediaWithFile> {
        // Media whose file lookup returns null are skipped, and null content or a null media list
        // gives an empty list.
        return content?.mediaList()?.mapNotNull { media ->
            getMediaWithFile(media.id)
        }.orEmpty()
    }

    override fun getMediaThumbnailWithFile(mediaId: String?): MediaWithFile? {
        val media = contentManager.getMedium(mediaId)
        return if (media == null) null else contentManager.getMediumThumbnailWithFile(media)
    }

    override fun fetchMediaThumbnailFile(mediaWithFile: MediaWithFile?, callback: ContentCallback<MediaWithFile>) {
        // Works like fetchMediaFile but downloads thumbnailUrl into the object's mediaFile and
        // does not retry from a fallback URL.
        if (TextUtils.isEmpty(mediaWithFile?.media?.thumbnailUrl)) {
            callback.onContentRetrieved(null)
        } else {
            networkManager.downloadFile(mediaWithFile?.media?.thumbnailUrl, mediaWithFile?.mediaFile, object : NetworkCallback<Void> {
                override fun onSuccess(response: Void?) {
                    callback.onContentRetrieved(mediaWithFile)
                }

                override fun onError(error: Error?) {
                    callback.onContentRetrieved(null)
                }
            })
        }
    }

    override fun getRandomQuestions(libraryBookId: String?, nbQuestions: Int, contentType: ContentType, includeExtraChapters: Boolean): List<QuizContent> {
        return randomQuizGenerator.getRandomQuestions(libraryBookId, nbQuestions, contentType, includeExtraChapters)
    }

    override fun getRandomQuestionsForDiscipline(parentCategory: Category?, nbQuestions: Int, includeExtraChapters: Boolean): List<QuizContent> {
        return randomQuizGenerator.getRandomQuestionsForDiscipline(parentCategory, nbQuestions, includeExtraChapters)
    }

    override fun getAdaptiveForChapterCategory(categoryId: String?): ApiChapterAdaptive? {
        return contentManager.getAdaptiveForCategory(categoryId)
    }

    companion object {
        private var sInstance: LibraryBookContentDatasource? = null
        /**
         * The instance is created on the first call only. Later calls return it and ignore the
         * arguments they pass.
         */
        fun getInstance(contentManager: IStaticContentManager, contentStorage: FileContentStorage, networkManager: NetworkManager): LibraryBookContentDatasource {
            if (sInstance == null) {
                sInstance = LibraryBookContentDatasource(contentManager, contentStorage, networkManager)
            }
            // sInstance has just been set if it was null, so the cast cannot fail here.
            return sInstance as LibraryBookContentDatasource
        }
    }

}
