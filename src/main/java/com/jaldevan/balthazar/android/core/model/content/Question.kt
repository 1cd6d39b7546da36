/*
 * Holds one quiz question with its choices, media and optional parent category, and turns it into
 * an Android Parcel and back. writeToParcel and CREATOR.createFromParcel must handle the same
 * fields in the same order. Strings and ints are written directly. The nullable index and parent
 * are each preceded by a 0/1 presence flag. Each list is written as a count followed by that many
 * child records, produced by the child type's own parcel code.
 */
package com.jaldevan.balthazar.android.core.model.content

import android.os.Parcel
import android.os.Parcelable
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiQuestionIRT
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizContent

data class Question(
        val id: String? = null,
        val content: String? = null,
        val name: String? = null,
        val title: String? = null,
        val explanation: String? = null,
        val isMultichoice: Boolean = false,
        val quizzId: String? = null,
        val indexInQuiz: Int? = 0,
        val choices: List<QuestionChoice> = listOf(),
        val mediaList: List<ContentChild> = listOf(),
        var categoryParent: Category? = null
) : QuizContent, ContentWithMedia, Parcelable {

    /**
     * Declared outside the constructor, so neither the parcel nor copy() carries it. A question
     * rebuilt either way has irt null until it is set again.
     */
    var irt: ApiQuestionIRT? = null

    override fun id(): String? {
        return id
    }

    override fun mediaList(): List<ContentChild> {
        return mediaList
    }

    fun getParentCategory(): Category? {
        return categoryParent
    }

    /**
     * Changes this instance in place. categoryParent is a constructor property, so it takes part
     * in equals and hashCode, and changing it changes how this question compares.
     */
    override fun setParentCategory(parentCategory: Category?) {
        categoryParent = parentCategory
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(content)
        dest.writeString(name)
        dest.writeString(title)
        dest.writeString(explanation)
        // The Boolean is stored as an int and read back as true for any non-zero value.
        dest.writeInt(if(isMultichoice) 1 else 0)
        dest.writeString(quizzId)

        // Presence flag: 0 means null and no value follows, 1 means an int follows. For example,
        // index 3 is written as 1 then 3, and null is written as a single 0.
        if (indexInQuiz === null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(indexInQuiz)
        }

        // The count comes first so the reader knows how many choice records to consume. An empty
        // list writes only 0.
        dest.writeInt(choices.size)
        for (questionChoice in choices) {
            questionChoice.writeToParcel(dest, flags)
        }

        dest.writeInt(mediaList.size)
        for (contentChild in mediaList) {
            contentChild.writeToParcel(dest, flags)
        }

        // Same 0/1 flag scheme as the index, so the reader knows whether a Category record
        // follows.
        if (categoryParent === null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            categoryParent?.writeToParcel(dest, flags)
        }
    }

    /**
     * Replaces only the choices, and a null argument gives an empty list. The other constructor
     * fields keep their current values.
     */
    fun copyWithNewChoiceList(newChoiceList: List<QuestionChoice>?): Question {
        return copy(choices = newChoiceList ?: listOf())
    }

    companion object CREATOR : Parcelable.Creator<Question> {
        override fun createFromParcel(parcel: Parcel): Question {
            val id = parcel.readString()
            val content = parcel.readString()
            val name = parcel.readString()
            val title = parcel.readString()
            val explanation = parcel.readString()
            val isMultichoice = parcel.readInt() != 0
            val quizzId = parcel.readString()

            // Fields are read in exactly the order they were written. Any mismatch would shift
            // every later read onto the wrong bytes.
            val noIndexInQuiz = parcel.readInt() == 0
            var indexInQuiz: Int? = null
            if (!noIndexInQuiz) {
                indexInQuiz = parcel.readInt()
            }

            // size can be reused for both lists because each count is fully consumed before that
            // list's items are read.
            var size = parcel.readInt()
            val choices: MutableList<QuestionChoice> = mutableListOf()
            for (i in 0 until size) {
                choices.add(QuestionChoice.CREATOR.createFromParcel(parcel))
            }

            size = parcel.readInt()
            val mediaList: MutableList<ContentChild> = mutableListOf()
            for (i in 0 until size) {
                mediaList.add(ContentChild.CREATOR.createFromParcel(parcel))
            }

            // Stays null unless the flag read next is non-zero.
            var parentCategory: Category? = null
            val hadParent = parcel.readInt() != 0
            if (hadParent) {
                parentCategory = Category.CREATOR.createFromParcel(parcel)
            }

            // Positional arguments follow the constructor order, so irt is left at null here.
            return Question(id, content, name, title, explanation, isMultichoice, quizzId, indexInQuiz, choices, mediaList, parentCategory)
        }

        override fun newArray(size: Int): Array<Question?> {
            return arrayOfNulls(size)
        }
    }

}
