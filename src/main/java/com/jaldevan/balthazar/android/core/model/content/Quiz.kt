/*
 * Holds a quiz's text, media, linked parents, questions and scoring dimensions as a data class
 * that Android can pass between components as a Parcelable. writeToParcel writes the fields in a
 * fixed order, and the private Parcel constructor reads them back in exactly that order, so the
 * two must change together. Each list is preceded by its size, and the nullable content type is
 * preceded by a 0/1 presence flag. CREATOR hands Android's unparcelling to that constructor.
 */
package com.jaldevan.balthazar.android.core.model.content

import android.os.Parcel
import android.os.Parcelable

import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiQuizIRT
import com.jaldevan.balthazar.android.core.model.content.quiz.Dimension

data class Quiz(
        val id: String? = null,
        val title: String? = null,
        val content: String? = null,
        val contentType: ContentType? = null,
        val mediaList: List<ContentChild> = emptyList(),
        val linkedParentsList: List<ContentChild> = emptyList(),
        val questionList: List<ContentChild> = emptyList(),
        val mixQuestions: Boolean = false,
        val mixAnswers: Boolean = false,
        val dimensionsList: List<Dimension> = emptyList(),
        val dimensionTestResultsPostsIds: List<String> = emptyList(),
        val challengeWebLink: String? = null,
        var fromLibraryBookId: String? = null
) : ContentWithMedia, Parcelable {

        override fun id(): String? = id

        override fun mediaList(): List<ContentChild> = mediaList

        /**
         * Declared in the body rather than the constructor, so it is never written to the parcel
         * (it is null after unparcelling) and is left out of the data class's equals, hashCode,
         * copy and toString.
         */
        var irt: ApiQuizIRT? = null

        /**
         * A missing or UNKNOWN type counts only as EXERCISE. For example, with contentType null,
         * isOfContentType(EXERCISE) is true, but isOfContentType(SECONDARY_EXERCICE) is false.
         */
        fun isOfContentType(type: ContentType): Boolean {
                return if (type == ContentType.EXERCISE) {
                        contentType == null ||
                        contentType == ContentType.UNKNOWN ||
                        contentType == type
                } else {
                        contentType == type
                }
        }

        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(id)
                dest.writeString(title)
                dest.writeString(content)
                // The flag lets the reader know whether a name string follows. It is 1 only when
                // the type is non-null, and the name is written only in that case.
                dest.writeInt(if (contentType == null) 0 else 1)
                contentType?.let {
                        dest.writeString(contentType.name)
                }
                // The count comes first so the constructor knows how many ContentChild entries to
                // read back. Each child serializes itself into the same parcel in sequence.
                dest.writeInt(mediaList.size)
                for (mediaItem in mediaList) {
                        mediaItem.writeToParcel(dest, flags)
                }
                dest.writeInt(linkedParentsList.size)
                for (linkedParentItem in linkedParentsList) {
                        linkedParentItem.writeToParcel(dest, flags)
                }
                dest.writeInt(questionList.size)
                for (questionItem in questionList) {
                        questionItem.writeToParcel(dest, flags)
                }
                // Booleans are stored as 1 or 0. The constructor treats any non-zero value as
                // true.
                dest.writeInt(if (mixQuestions) 1 else 0)
                dest.writeInt(if (mixAnswers) 1 else 0)
                dest.writeInt(dimensionsList.size)
                for (dimension in dimensionsList) {
                        dimension.writeToParcel(dest, flags)
                }
                // This is paired with createStringArrayList in the constructor, which rebuilds the
                // ids as an ArrayList.
                dest.writeStringList(dimensionTestResultsPostsIds)
                dest.writeString(challengeWebLink)
                dest.writeString(fromLibraryBookId)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Quiz> = object : Parcelable.Creator<Quiz> {
                override fun createFromParcel(source: Parcel): Quiz = Quiz(source)
                override fun newArray(size: Int): Array<Quiz?> = arrayOfNulls(size)
            }

            /**
             * Gathers the five exercise-family content types in one list.
             */
            val ALL_QUIZ_TYPES = listOf(
                    ContentType.EXERCISE,
                    ContentType.SECONDARY_EXERCICE,
                    ContentType.THIRD_EXERCICE,
                    ContentType.FOURTH_EXERCICE,
                    ContentType.FIFTH_EXERCICE)
        }

        /** Result mention of a quiz, from the lowest score band to the highest (see FlavorUtils.getMention). */
        enum class QUIZ_MENTION { REPEAT_A_YEAR, RETAKE, GOOD_ENOUGH, WELL, VERY_WELL, PERFECT }

        /**
         * Reads the values in the same order writeToParcel wrote them. If any write is added,
         * removed or reordered there without the same change here, every later field is misread.
         * ContentType.valueOf throws if the parcelled name no longer matches an enum constant.
         */
        private constructor(source: Parcel) : this(
                source.readString(), // id
                source.readString(), // title
                source.readString(), // content
                if (source.readInt() == 0) null else ContentType.valueOf(source.readString()!!), // contentType
                mutableListOf<ContentChild>().apply {
                        val mediaSize = source.readInt()
                        for (i in 0 until mediaSize) {
                                add(ContentChild.CREATOR.createFromParcel(source))
                        }
                },
                mutableListOf<ContentChild>().apply {
                        // Each list is filled by reading its size and then that many entries,
                        // matching the count-then-items layout written by writeToParcel.
                        val linkedParentsListSize = source.readInt()
                        for (i in 0 until linkedParentsListSize) {
                                add(ContentChild.CREATOR.createFromParcel(source))
                        }
                },
                mutableListOf<ContentChild>().apply {
                        val questionSize = source.readInt()
                        for (i in 0 until questionSize) {
                                add(ContentChild.CREATOR.createFromParcel(source))
                        }
                },
                source.readInt() != 0,
                source.readInt() != 0,
                mutableListOf<Dimension>().apply {
                        val dimensionsSize = source.readInt()
                        for (i in 0 until dimensionsSize) {
                                add(Dimension.CREATOR.createFromParcel(source))
                        }
                },
                source.createStringArrayList()!!,
                source.readString(), // challengeWebLink
                source.readString() // fromLibraryBookId
        )
}
