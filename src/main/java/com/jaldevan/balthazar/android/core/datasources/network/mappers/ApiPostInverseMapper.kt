/*
 * Converts a Post into the ApiPost network entity. Text fields are copied, media and linked parent
 * lists go through ApiChildInverseMapper, and the content type is reduced to its API value only
 * when set. Dimension test fields are copied only when the post carries quizzes with dimensions.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiChild
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiPost
import com.jaldevan.balthazar.android.core.mappers.ListMapper
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.ContentChild
import com.jaldevan.balthazar.android.core.model.content.Post

class ApiPostInverseMapper : Mapper<Post, ApiPost> {

    override fun map(model: Post?): ApiPost? {
        if (model == null) {
            return null
        }
        val childrenMapper = ListMapper<ContentChild, ApiChild>(ApiChildInverseMapper())
        val result = ApiPost()
        result.id = model.id()
        result.title = model.title
        result.content = model.content
        result.textToSpeech = model.textToSpeech
        result.medias = childrenMapper.map(model.mediaList())
        result.categories = childrenMapper.map(model.linkedParentsList)
        // When contentType is null, result.contentType keeps ApiPost's default.
        if (model.contentType != null) {
            result.contentType = model.contentType!!.apiValue()
        }

        result.quizzesWithDimensions = model.quizzesWithDimensions
        // An empty quizzesWithDimensions list means an ordinary post, so the sphere counts,
        // spheres and analysis messages are left unset.
        if (result.quizzesWithDimensions.isNotEmpty()) { // is test quiz
            mapDimensionTestResultProperties(model, result)
        }
        // The display type is copied whether or not the post is a test.
        result.displayType = model.dimensionsResultDisplayType

        return result
    }

    private fun mapDimensionTestResultProperties(model: Post, result: ApiPost) {
        result.nbBestSpheresDisplay = model.nbBestSpheresDisplay
        result.nbWorstSpheresDisplay = model.nbWorstSpheresDisplay
        result.testSpheres = model.testSpheres
        result.maxAnalysisMessagesDisplay = model.maxAnalysisMessagesDisplay
        result.testAnalysisMessages = model.testAnalysisMessages
    }

}
