/*
 * Converts a domain Quiz into a network ApiQuiz, the reverse of ApiQuizMapper. One ListMapper over
 * ApiChildInverseMapper handles both the media list and the linked parents, which become medias
 * and categories. Questions are reduced to their ids. Dimensions are copied field by field into
 * new ApiDimension objects.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuiz
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiDimension
import com.jaldevan.balthazar.android.core.mappers.ListMapper
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.Quiz

class ApiQuizInverseMapper : Mapper<Quiz, ApiQuiz> {

    override fun map(model: Quiz?): ApiQuiz? {

        return model?.let {
            // This one mapper instance is reused for both medias and categories.
            val childMapper = ListMapper(ApiChildInverseMapper())

            ApiQuiz().also { apiQuiz ->
                apiQuiz.id = it.id()
                // A null contentType becomes an empty string rather than null.
                apiQuiz.contentType = it.contentType?.apiValue().orEmpty()
                apiQuiz.title = it.title
                apiQuiz.content = it.content
                apiQuiz.challengeWebLink = it.challengeWebLink
                apiQuiz.mixAnswers = it.mixAnswers
                apiQuiz.mixQuestions = it.mixQuestions
                // Question children without an id are skipped, so three children where one has a
                // null id give two questionIds.
                apiQuiz.questionIds = it.questionList.mapNotNull { contentChild -> contentChild.id }.toList()
                apiQuiz.medias = childMapper.map(it.mediaList)
                apiQuiz.categories = childMapper.map(it.linkedParentsList)
                apiQuiz.resultPosts = it.dimensionTestResultsPostsIds
                // Each Dimension yields exactly one ApiDimension with the same id, name, max and
                // min, and list order is kept.
                apiQuiz.dimensions = it.dimensionsList.map { dimension ->
                    ApiDimension().also { apiDimension ->
                        apiDimension.id = dimension.id
                        apiDimension.name = dimension.name
                        apiDimension.max = dimension.max
                        apiDimension.min = dimension.min
                    }
                }.toList()
                apiQuiz.irt = it.irt
            }
        }
    }

}
