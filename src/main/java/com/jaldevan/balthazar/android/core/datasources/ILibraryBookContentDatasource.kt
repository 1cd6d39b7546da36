/*
 * Declares the read and fetch operations over library book content: categories, posts, quizzes,
 * questions and media. Synchronous getters return a nullable object or a list. The fetch methods
 * return nothing and deliver their result through a ContentCallback. Most lookups take nullable
 * ids, contents or parent categories, so callers must be ready for a null or empty answer.
 */
package com.jaldevan.balthazar.android.core.datasources

import androidx.core.util.Pair
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiChapterAdaptive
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

interface ILibraryBookContentDatasource {

    /**
     * The result is nullable, so callers must handle a missing media. getMediaThumbnailWithFile
     * below has the same shape for thumbnails.
     */
    fun getMediaWithFile(mediaId: String?): MediaWithFile?

    fun getMediaThumbnailWithFile(mediaId: String?): MediaWithFile?

    fun getCategoryWithIcon(categoryId: String?): CategoryWithIcon?

    fun fetchMediaFile(mediaWithFile: MediaWithFile?, callback: ContentCallback<MediaWithFile>)

    /**
     * Like fetchMediaFile, the result reaches the caller through the callback and not as a return
     * value.
     */
    fun fetchMediaThumbnailFile(mediaWithFile: MediaWithFile?, callback: ContentCallback<MediaWithFile>)

    /**
     * Callback counterpart of getPost, which returns a nullable Post directly.
     */
    fun fetchPost(postId: String?, callback: ContentCallback<Post>)

    /**
     * Returns a CompleteQuiz rather than a Quiz, and may return null.
     */
    fun getCompleteQuizWithQuestions(quiz: Quiz?): CompleteQuiz?

    fun getContentById(contentId: String?): Content?

    fun getCategoryByTitle(title: String?, contentType: ContentType?): Category?

    fun getAllChaptersByDiscipline(libraryBookId: String?, parentCategory: Category?, includeExtraChapters: Boolean): Map<Category, List<Category>>

    /**
     * Synchronous counterpart of fetchPost.
     */
    fun getPost(postId: String?): Post?

    fun getQuiz(quizId: String?): Quiz?

    fun getCategoryPostChildren(parentCategory: Category?): List<Post>

    /**
     * Same parent argument as getCategoryPostChildren, but it yields PostWithLogo items.
     */
    fun getCategoryPostWithLogoChildren(parentCategory: Category?): List<PostWithLogo>

    /**
     * Has an overload below that also takes a quiz ContentType.
     */
    fun getCategoryQuizzesChildren(parentCategory: Category?): List<Quiz>

    fun getQuestion(questionId: String?): Question?

    fun getMedia(id: String?): Media?

    fun getParentCategory(content: Content?): Category?

    fun getCategoryQuizzesChildren(parentCategory: Category?, quizContentType: ContentType?): List<Quiz>

    /**
     * Unlike both getCategoryQuizzesChildren overloads, this returns QuizContent items.
     */
    fun getCategoryCompleteQuizzesChildren(parentCategory: Category?, contentType: ContentType?): List<QuizContent>

    fun getCategoryChildren(parentCategory: Category?): List<Content>

    /**
     * The ContentChildType argument is passed alongside the category, and the answer is a nullable
     * Content.
     */
    fun getCategoryParent(category: Category?, contentType: ContentChildType?): Content?

    fun getMediaFiles(content: ContentWithMedia?): List<MediaWithFile>

    /**
     * Overloaded for a Category and for any Content. Both overloads may return null.
     */
    fun getParentDiscipline(category: Category?): Category?

    fun getParentDiscipline(content: Content?): Category?

    fun getFirstCategoryOfContentTypeForLibraryBook(contentType: ContentType?, libraryBookId: String?): Category?

    fun getMenuCategories(): List<Category>

    /**
     * Same signature shape as the one-argument getCategory below. Both return a nullable Category.
     */
    fun getCategoryById(categoryId: String?): Category?

    fun getAllQuizzesById(libraryBookId: String?): Map<String, Quiz>

    /**
     * Here contentType is non-null, unlike the nullable content types of most other methods.
     * nbQuestions is the requested question count.
     */
    fun getRandomQuestions(libraryBookId: String?, nbQuestions: Int, contentType: ContentType, includeExtraChapters: Boolean): List<QuizContent>

    fun getFirstPostForContentType(contentType: ContentType?): Post?

    fun getFirstCategoryForContentType(contentType: ContentType?): Category?

    fun getCategorySubcategories(parentCategory: Category?): List<Category>

    fun getCategorySubcategoriesWithIcon(parentCategory: Category?): List<CategoryWithIcon>

    /**
     * Answers with an androidx.core Pair of two Booleans rather than a dedicated type.
     */
    fun areCourseAndQuizAvailable(category: Category?): Pair<Boolean, Boolean>

    fun getRandomQuestionsForDiscipline(parentCategory: Category?, nbQuestions: Int, includeExtraChapters: Boolean): List<QuizContent>

    /**
     * This overload takes an extra library book id. The one-argument form below takes only the
     * category id.
     */
    fun getCategory(categoryId: String?, inLibraryBookId: String?): Category?

    fun getCategory(categoryId: String?): Category?

    fun getAdaptiveForChapterCategory(categoryId: String?): ApiChapterAdaptive?

    fun getAncestorCategoryOfContentType(category: Category?, ancestorContentType: ContentType): Category?

    fun createCategoryWithIcon(category: Category?): CategoryWithIcon?

    fun isChapterContainsSecondaryQuizzes(parentCategory: Category?): Boolean

    /**
     * Returns the loaded discipline as a nullable Category.
     */
    fun loadDiscipline(id: String?, libraryBookId: String?): Category?
}
