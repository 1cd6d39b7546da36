/*
 * Carries a category's answer tallies and a tree of child progressions, and derives score,
 * completion percentage and finished state from those tallies. Parcelable is implemented by hand:
 * writeToParcel emits fields in a fixed order, with a 0/1 marker before each nullable category and
 * a count before the children, and CREATOR.createFromParcel reads them back in that same order,
 * calling itself for every child. The completed count (correct plus incorrect) feeds the score,
 * percentage and finished checks. The var flags and timing fields travel through parceling, but
 * only isProgressionFinished affects a derived value.
 */
package com.jaldevan.balthazar.android.core.model.content.progression

import android.os.Parcel
import android.os.Parcelable
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.utils.CalculationUtils
import kotlin.math.roundToInt

data class CategoryWithIconContentProgression(
    val category: CategoryWithIcon? = null,
    val numberOfContentCorrect: Int = 0,
    val numberOfContentIncorrect: Int = 0,
    val numberOfContentTotal: Int = 0,
    val numberOfExercicesFullyCorrect: Int = 0,
    val childrenCategoryProgressions: List<CategoryWithIconContentProgression> = emptyList(),
    val parentCategory : Category? = null,
    var isProgressionFinished: Boolean = false,
    var elapsedTime : Int = 0,
    var isLocked: Boolean = false,
    var averageScoreQuizFinished : Float = 0f
) : Parcelable {

    /**
     * Secondary constructors drop null entries from the children list, turn a null list into an
     * empty one, fix numberOfExercicesFullyCorrect at 0 and leave the remaining fields at their
     * defaults.
     */
    constructor(category: CategoryWithIcon?, numberOfContentCorrect: Int, numberOfContentIncorrect: Int, numberOfContentTotal: Int, childrenCategoryProgressions : List<CategoryWithIconContentProgression?>?) : this(category = category, numberOfContentCorrect = numberOfContentCorrect, numberOfContentIncorrect = numberOfContentIncorrect, numberOfContentTotal = numberOfContentTotal, numberOfExercicesFullyCorrect = 0, childrenCategoryProgressions = childrenCategoryProgressions?.filterNotNull() ?: emptyList())
    constructor(category: CategoryWithIcon?, numberOfContentCorrect: Int, numberOfContentIncorrect: Int, numberOfContentTotal: Int, childrenCategoryProgressions : List<CategoryWithIconContentProgression?>?, parentCategory: Category?) : this(category = category, numberOfContentCorrect = numberOfContentCorrect, numberOfContentIncorrect = numberOfContentIncorrect, numberOfContentTotal = numberOfContentTotal, numberOfExercicesFullyCorrect = 0, childrenCategoryProgressions = childrenCategoryProgressions?.filterNotNull() ?: emptyList(), parentCategory = parentCategory)


    fun numberOfContentCompleted() = numberOfContentCorrect + numberOfContentIncorrect

    fun getScore() = CalculationUtils.getScore(numberOfContentCorrect, numberOfContentCompleted())

    /**
     * Percentage of content answered, rounded to the nearest int: 3 correct and 2 incorrect out of
     * 8 give 5/8 = 62.5, which rounds to 63; a total of 0 or less yields 0 instead of dividing.
     */
    fun getCompletionProgression() = if (numberOfContentTotal > 0) ((numberOfContentCompleted().toFloat() / numberOfContentTotal)*100).roundToInt() else 0

    /**
     * Nothing answered never counts as finished by tallies alone, even when the total is 0;
     * isProgressionFinished set to true overrides the count check.
     */
    fun isFinished() = (numberOfContentCompleted() > 0 && numberOfContentCompleted() == numberOfContentTotal) || isProgressionFinished

    fun getContentType(): ContentType? = category?.category?.contentType

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CategoryWithIconContentProgression> {
            override fun createFromParcel(parcel: Parcel): CategoryWithIconContentProgression {
                // Each nullable category is preceded by a 0/1 presence flag written by
                // writeToParcel, so a 0 skips reading the category entirely.
                val category = if (parcel.readInt() == 0) null else CategoryWithIcon.CREATOR.createFromParcel(parcel)
                val numberOfContentCorrect = parcel.readInt()
                val numberOfContentIncorrect = parcel.readInt()
                val numberOfContentTotal = parcel.readInt()
                val numberOfExercicesFullyCorrect = parcel.readInt()
                // The child count comes before the children themselves, so each child is rebuilt
                // by a recursive call that consumes exactly the fields that child wrote.
                val childrenSize = parcel.readInt()
                val children = ArrayList<CategoryWithIconContentProgression>(childrenSize)
                repeat(childrenSize) {
                    children.add(createFromParcel(parcel))
                }
                val parentCategory = if (parcel.readInt() == 0) null else Category.CREATOR.createFromParcel(parcel)

                val isProgressionFinished = parcel.readInt() != 0
                val elapsedTime = parcel.readInt()
                val isLocked = parcel.readInt() != 0
                val averageScoreQuizFinished = parcel.readFloat()

                return CategoryWithIconContentProgression(category, numberOfContentCorrect, numberOfContentIncorrect, numberOfContentTotal, numberOfExercicesFullyCorrect,
                    children, parentCategory, isProgressionFinished, elapsedTime, isLocked, averageScoreQuizFinished)
            }

            override fun newArray(size: Int): Array<CategoryWithIconContentProgression?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    /**
     * Field order here must mirror createFromParcel exactly; adding, removing or reordering a
     * write without changing the read side would shift every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (category == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            category.writeToParcel(parcel, flags)
        }
        parcel.writeInt(numberOfContentCorrect)
        parcel.writeInt(numberOfContentIncorrect)
        parcel.writeInt(numberOfContentTotal)
        parcel.writeInt(numberOfExercicesFullyCorrect)
        parcel.writeInt(childrenCategoryProgressions.size)
        childrenCategoryProgressions.forEach { childrenCategoryProgression ->
            childrenCategoryProgression.writeToParcel(parcel, flags)
        }
        if (parentCategory == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parentCategory.writeToParcel(parcel, flags)

        }


        // Booleans are stored as 1 or 0, and the reader treats any non-zero value as true.
        parcel.writeInt(if (isProgressionFinished) 1 else 0)
        parcel.writeInt(elapsedTime)
        parcel.writeInt(if (isLocked) 1 else 0)
        parcel.writeFloat(averageScoreQuizFinished)
    }
}
