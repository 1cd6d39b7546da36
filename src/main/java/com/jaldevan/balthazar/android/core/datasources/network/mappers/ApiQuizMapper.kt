/*
 * Builds a domain Quiz from a network ApiQuiz. Media and categories go through one ListMapper over
 * ApiChildMapper, with null entries dropped and a null list read as empty. Categories become
 * linkedParentsList. Question children come from either questionIds or full question objects.
 * Dimensions are copied field by field.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuiz
import com.jaldevan.balthazar.android.core.mappers.ListMapper
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.ContentChild
import com.jaldevan.balthazar.android.core.model.content.ContentChildType
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.quiz.Dimension

class ApiQuizMapper : Mapper<ApiQuiz, Quiz> {

    override fun map(model: ApiQuiz?): Quiz? {
        if (model == null) {
            return null
        }

        val childMapper = ListMapper(ApiChildMapper())
        val medias = childMapper.map(model.medias)
        val linkedParents = childMapper.map(model.categories)
        // questionIds takes priority whenever it has at least one entry. The questions list is
        // used only when questionIds is null or empty, and only each question's id is kept. For
        // example, questionIds [7] alongside three question objects gives a single QUESTION child
        // with id 7.
        val questionChildList = if (!model.questionIds.isNullOrEmpty()) {
            model.questionIds?.map { ContentChild(it, type = ContentChildType.QUESTION) }?.toList()
                ?: emptyList()
        } else if (!model.questions.isNullOrEmpty()) {
            model.questions?.map { ContentChild(it.id, type = ContentChildType.QUESTION) }?.toList()
                ?: emptyList()
        } else {
            emptyList()
        }

        return Quiz(
            id = model.id,
            contentType = ContentType.fromApiValue(model.contentType),
            title = model.title,
            content = model.content,
            challengeWebLink = model.challengeWebLink,
            mixAnswers = model.mixAnswers,
            mixQuestions = model.mixQuestions,
            mediaList = medias?.filterNotNull().orEmpty(),
            linkedParentsList = linkedParents?.filterNotNull().orEmpty(),
            questionList = questionChildList,
            dimensionsList = model.dimensions?.map {
                Dimension(
                    id = it.id,
                    name = it.name,
                    max = it.max,
                    min = it.min
                )
            }?.toList() ?: emptyList(),
            dimensionTestResultsPostsIds = model.resultPosts?.filterNotNull().orEmpty()
        ).also {
            // irt is not a constructor argument here, so it is assigned after the Quiz is built.
            it.irt = model.irt
        }
    }

}
