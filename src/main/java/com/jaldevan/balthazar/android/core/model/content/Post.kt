/*
 * Holds a post's text, type, attached media, linked parents and dimension-test display settings,
 * and converts it to and from an Android Parcel. writeToParcel and CREATOR.createFromParcel must
 * handle the constructor fields in the same order, because a Parcel has no field names. Each list
 * is written as a count followed by its items, and the nullable content type as a 0/1 flag
 * followed by its name. The fields declared in the class body are not written or restored, so a
 * post passed through a Parcel comes back with them empty.
 */
package com.jaldevan.balthazar.android.core.model.content

import android.os.Parcel
import android.os.Parcelable
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiTestAnalysisMessage
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiTestsSphere

data class Post (
    val id : String?,
    val title: String?,
    val content: String?,
    val contentType: ContentType?,
    val textToSpeech: Boolean = false,
    val mediaList: List<ContentChild> = emptyList(),
    val linkedParentsList: List<ContentChild> = emptyList(),
    var quizzesWithDimensions: List<String> = emptyList(),
    val dimensionsResultDisplayType : String? = null,
    var nbBestSpheresDisplay: Int = 0,
    val nbWorstSpheresDisplay: Int = 0,
    val maxAnalysisMessagesDisplay: Int = 0): ContentWithMedia, Parcelable {

    override fun id() = id
    override fun mediaList() = mediaList
    /**
     * These four fields are declared outside the constructor, so they are left out of the data
     * class equals, hashCode and copy, and they keep their empty defaults after unparceling.
     */
    var testSpheres: List<ApiTestsSphere> = emptyList()
    var testAnalysisMessages: List<ApiTestAnalysisMessage> = emptyList()
    var quizzesWithDimensionTestParentCategory: MutableMap<String, Category?> = HashMap()
    var quizzesWithDimensionTesttParentSponsors : Map<String, String> = HashMap()

    companion object {
        const val POST_DIMENSION_RESULT_DISPLAY_TYPE_RADAR = "radar"

        @JvmField val CREATOR: Parcelable.Creator<Post> = object : Parcelable.Creator<Post> {
            override fun createFromParcel(source: Parcel): Post {
                val id = source.readString()
                val title = source.readString()
                val content = source.readString()
                // A 0 flag means no content type was written; otherwise the enum name follows and
                // valueOf rebuilds it, throwing if the name matches no constant.
                val contentType = if(source.readInt() == 0) null else ContentType.valueOf(source.readString()!!)
                val textToSpeech = source.readInt() != 0;

                // Each list is read as a size followed by that many children; for example, a size
                // of 2 means two ContentChild reads before the parents count.
                val mediaListSize = source.readInt()
                val mediaList = ArrayList<ContentChild>(mediaListSize)
                for (i in 0 until mediaListSize) {
                    mediaList.add(ContentChild.CREATOR.createFromParcel(source))
                }

                val parentsListSize = source.readInt()
                val parentList = ArrayList<ContentChild>(parentsListSize)
                for (i in 0 until parentsListSize) {
                    parentList.add(ContentChild.CREATOR.createFromParcel(source))
                }

                // The non-null assertion holds because writeToParcel always writes this non-null
                // list.
                val posttemsList = source.createStringArrayList()!!

                val dimensionsResultDisplayType = source.readString()
                val nbBestSpheresDisplay = source.readInt()
                val nbWorstSpheresDisplay = source.readInt()
                val maxAnalysisMessagesDisplay = source.readInt()

                return Post(
                    id,
                    title,
                    content,
                    contentType,
                    textToSpeech,
                    mediaList,
                    parentList,
                    posttemsList,
                    dimensionsResultDisplayType,
                    nbBestSpheresDisplay, nbWorstSpheresDisplay, maxAnalysisMessagesDisplay)
            }

            override fun newArray(size: Int): Array<Post?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(content)
        if (contentType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(contentType.name)
        }
        // The boolean is stored as an int, 1 for true, and any non-zero value reads back as true.
        parcel.writeInt(if(textToSpeech) 1 else 0)
        parcel.writeInt(mediaList.size)
        for (child in mediaList) {
            child.writeToParcel(parcel, flags)
        }
        parcel.writeInt(linkedParentsList.size)
        for (child in linkedParentsList) {
            child.writeToParcel(parcel, flags)
        }
        parcel.writeStringList(quizzesWithDimensions)
        parcel.writeString(dimensionsResultDisplayType)
        parcel.writeInt(nbBestSpheresDisplay)
        parcel.writeInt(nbWorstSpheresDisplay)
        parcel.writeInt(maxAnalysisMessagesDisplay)
    }
}
