package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.list

import com.jaldevan.balthazar.android.core.datasources.ContentLockStatus
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression

data class ChapterListItem(
    val category: Category,
    var lockStatus: ContentLockStatus
) {
    /**
     * Chapter-specific lock flag, false by default. Set when the chapter is locked
     * because of the score obtained in the previous chapter.
     */
    var lockedByPreviousChapterScore: Boolean = false

    /**
     * Nullable, but starts as an empty list rather than null.
     */
    var quizzesProgressions: List<CategoryWithIconContentProgression>? = emptyList()

    /**
     * Sums numberOfContentTotal over all quiz progressions; null or empty gives 0, e.g. quizzes of
     * 10 and 15 give 25.
     */
    fun getChapterTotalQuestionsCount(): Int {
        var totalCount = 0
        quizzesProgressions?.let {
            for (quizProgression in it) {
                totalCount += quizProgression.numberOfContentTotal
            }
        }
        return totalCount
    }
}
