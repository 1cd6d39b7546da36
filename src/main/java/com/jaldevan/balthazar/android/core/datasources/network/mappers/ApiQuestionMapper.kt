/*
 * Builds a domain Question from a network ApiQuestion, the reverse of ApiQuestionInverseMapper.
 * Choices and media go through ListMapper with ApiQuestionChoiceMapper and ApiChildMapper. Null
 * entries are then dropped, and a null list becomes an empty one.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuestion
import com.jaldevan.balthazar.android.core.mappers.ListMapper
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.Question

class ApiQuestionMapper : Mapper<ApiQuestion, Question> {

    override fun map(model: ApiQuestion?): Question? {
        if (model == null) {
            return null
        }

        val choices = ListMapper(ApiQuestionChoiceMapper()).map(model.choices)
        val medias = ListMapper(ApiChildMapper()).map(model.medias)

        // A missing allowMultipleResponses becomes false and a missing index becomes 0, so a
        // sparse response still yields a usable Question.
        return Question(
            id = model.id,
            title = model.title,
            content = model.content,
            isMultichoice = model.allowMultipleResponses ?: false,
            indexInQuiz = model.index ?: 0,
            name = model.name,
            explanation = model.explanation,
            quizzId = model.quizzId,
            choices = choices?.filterNotNull().orEmpty(),
            mediaList = medias?.filterNotNull().orEmpty()
        ).also {
            // irt is not passed to the constructor, so it is set on the built Question.
            it.irt = model.irt
        }
    }

}
