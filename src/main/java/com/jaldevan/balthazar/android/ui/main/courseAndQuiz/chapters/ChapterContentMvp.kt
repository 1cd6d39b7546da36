/*
 * Defines the contract between the chapter content screen's presenter and its view. The view and
 * its row holders forward user actions to the presenter, such as opening a post, quiz, essential
 * or annal, or toggling the course checkbox or favorite. The presenter answers by pushing lists to
 * display, opening pages or showing dialogs. It also exposes the checkbox and favorite state that
 * rows read while binding.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters

import com.jaldevan.balthazar.android.core.datasources.ContentCallback
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizMode

interface ChapterContentMvp {

    interface IPresenter : Mvp.IPresenter<IView> {

        fun loadChapter(chapter: Category)
        fun onPostClicked(post : Post)
        fun onQuizClicked(quizItem: QuizItem)
        fun onEssentialOrAnnalClicked(item: ContentWithSubjectItem)
        fun onRetryButtonToAccessSecondaryQuizClicked(quizStepReachedBeforeLocked: Int)
        fun getMissingThumbnailFile(mediaFile: MediaWithFile?, callback: ContentCallback<MediaWithFile>)
        fun isChapterCourseChecked(): Boolean
        fun onChapterCourseCheckboxClicked()
        fun isChapterFavorite(): Boolean
        /**
         * The header row calls this both when the chapter is not yet a favorite and when it
         * already is, choosing only its animation from isChapterFavorite.
         */
        fun onAddFavoriteButtonClicked()
    }

    interface IView : Mvp.IView {
        fun displayPostsList(posts : List<Post>)
        fun displayEssentials(sectionTitle : String?, essentials : List<ContentWithSubjectItem>)
        fun displayAnnals(sectionTitle : String?, annals : List<ContentWithSubjectItem>)
        fun displayQuizzes(quizzes: List<QuizItem>)
        fun openPostPage(post : Post, chapterCategory: Category?)
        fun openQuizPage(quizType: ContentType, chapterCategory: Category?, exam: Boolean)
        fun openQuizResultsPage(chapterCategory: Category?, quizType : ContentType?, exam: Boolean)
        fun displayQuizLockedDialog(position: Int, quizType : ContentType?, displayRetryPreviousQuizButton: Boolean)
        fun displayRetryOptionsDialog(quizMode: QuizMode, chapterCategory: Category?, quizType: ContentType)
        fun openEssentialOrAnnal(category: Category)
        fun openEssentialOrAnnalsLocked(category: Category)
        /**
         * Asks the view to redraw favorite buttons, since rows read favorite state from the
         * presenter only while binding.
         */
        fun refreshFavoriteButtons()
    }
}
