/*
 * Bundles a Quiz with its question list and an optional parent Category, and flattens them into a
 * Parcel. writeToParcel writes the quiz, then the question count and each question, then a 0 or 1
 * marker and the Category only when the marker is 1. createFromParcel must read them back in
 * exactly that order. categoryParent is mutable, so setParentCategory can attach or clear it after
 * construction.
 */
package com.jaldevan.balthazar.android.core.model.content.quiz

import android.os.Parcel
import android.os.Parcelable
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.Question
import com.jaldevan.balthazar.android.core.model.content.Quiz

data class CompleteQuiz(val quiz: Quiz,
                        val questionList: List<Question> = emptyList(),
                        var categoryParent: Category? = null): QuizContent, Parcelable {

    override fun setParentCategory(parentCategory: Category?) {
        categoryParent = parentCategory
    }

    override fun id(): String? {
        return quiz.id
    }

    // Parcelable Implementation
    companion object CREATOR : Parcelable.Creator<CompleteQuiz> {
        override fun createFromParcel(parcel: Parcel): CompleteQuiz {
            // The count is read once and bounds how many Question objects follow, so a count of 3
            // reads three questions before the Category marker.
            return CompleteQuiz(
                quiz = Quiz.CREATOR.createFromParcel(parcel),
                questionList = mutableListOf<Question>().apply {
                    (0 until parcel.readInt()).forEach { this += Question.CREATOR.createFromParcel(parcel) }
                },
                categoryParent = if (parcel.readInt() == 0) null else Category.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<CompleteQuiz?> {
            return arrayOfNulls(size)
        }
    }
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        quiz.writeToParcel(parcel, flags)
        questionList.also {
            // The size goes first so the reader knows how many questions to read; an empty list
            // writes only 0.
            parcel.writeInt(it.size)
            it.forEach { question ->
                question.writeToParcel(parcel, flags)
            }
        }
        // A 1 marker comes before a written Category and a 0 marker stands alone, so the reader
        // can tell whether a Category follows.
        categoryParent.also {
            it?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }?: kotlin.run {
                parcel.writeInt(0)
            }
        }
    }
}
