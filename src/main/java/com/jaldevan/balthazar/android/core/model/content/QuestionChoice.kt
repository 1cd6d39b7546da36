/*
 * Holds one answer option of a question and writes its six fields to a Parcel in a fixed order.
 * createFromParcel reads them back by position only, so both methods must change together.
 */
package com.jaldevan.balthazar.android.core.model.content

import android.os.Parcel
import android.os.Parcelable

data class QuestionChoice(
        val content: String? = null,
        val weight: Int = 0,
        val explanation: String? = null,
        val dimensionId : String? = null,
        var realIndex: Int = 0,
        var displayIndex: Int = 0) : Parcelable {

    /**
     * Only a weight of exactly 100 counts as right. For example, weights of 50 or 99 both return
     * false.
     */
    fun isRight(): Boolean {
        return 100 == weight
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(content)
        dest.writeInt(weight)
        dest.writeString(explanation)
        dest.writeString(dimensionId)
        dest.writeInt(realIndex)
        dest.writeInt(displayIndex)
    }

    companion object CREATOR : Parcelable.Creator<QuestionChoice> {
        override fun createFromParcel(parcel: Parcel): QuestionChoice {
            // Arguments are evaluated left to right, which matches the write order: content,
            // weight, explanation, dimensionId, realIndex, displayIndex.
            return QuestionChoice(parcel.readString(), parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<QuestionChoice?> {
            return arrayOfNulls(size)
        }
    }
}
