/*
 * Converts a network ApiQuestionChoice into a domain QuestionChoice, copying content, dimension
 * and explanation as they are and using 0 when the weight is missing.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuestionChoice
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.QuestionChoice

class ApiQuestionChoiceMapper : Mapper<ApiQuestionChoice, QuestionChoice> {

    override fun map(model: ApiQuestionChoice?): QuestionChoice? {
        // A null input returns null instead of a choice filled with default values.
        return model?.let {
            QuestionChoice(
                content = it.content,
                dimensionId = it.dimension,
                explanation = it.explanation,
                weight = it.weight ?: 0
            )
        }
    }

}
