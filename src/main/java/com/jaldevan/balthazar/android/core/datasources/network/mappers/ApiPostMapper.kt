/*
 * Builds a Post from an ApiPost received from the network, the reverse of ApiPostInverseMapper.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiChild
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiPost
import com.jaldevan.balthazar.android.core.mappers.ListMapper
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.ContentChild
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Post

class ApiPostMapper : Mapper<ApiPost, Post> {

    override fun map(model: ApiPost?): Post? {
        if (model == null) {
            return null
        }
        val childrenMapper = ListMapper<ApiChild, ContentChild>(ApiChildMapper())
        // Every list is made non-null and free of null entries: a missing list becomes empty, and
        // children without an id, which ApiChildMapper maps to null, are removed by filterNotNull.
        return Post(model.id,
                model.title,
                model.content,
                ContentType.fromApiValue(model.contentType),
                model.textToSpeech,
                childrenMapper.map(model.medias)?.filterNotNull() ?: emptyList(),
                childrenMapper.map(model.categories)?.filterNotNull() ?: emptyList(),
                model.quizzesWithDimensions?.filterNotNull() ?: emptyList(),
                model.displayType,
                model.nbBestSpheresDisplay,
                model.nbWorstSpheresDisplay,
                model.maxAnalysisMessagesDisplay).apply {
            // Test spheres and analysis messages are not constructor arguments, so they are set on
            // the new Post inside apply, with the same null-to-empty rule.
            testSpheres = model.testSpheres?.filterNotNull() ?: emptyList()
            testAnalysisMessages = model.testAnalysisMessages?.filterNotNull() ?: emptyList()
        }
    }

}
