/*
 * Converts a QuestionChoice into a new ApiQuestionChoice by copying its content, weight and
 * explanation, with the dimension id sent in the dimension field; a null choice gives null.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuestionChoice
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.QuestionChoice

class ApiQuestionChoiceInverseMapper : Mapper<QuestionChoice, ApiQuestionChoice> {

    override fun map(model: QuestionChoice?): ApiQuestionChoice? {
        if (model == null) {
            return null
        }
        val result = ApiQuestionChoice()
        result.content = model.content
        result.weight = model.weight
        result.explanation = model.explanation
        result.dimension = model.dimensionId
        return result
    }

}
