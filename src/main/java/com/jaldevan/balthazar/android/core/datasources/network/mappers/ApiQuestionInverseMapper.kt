/*
 * Turns a domain Question back into a network ApiQuestion, the reverse of ApiQuestionMapper. Media
 * and choices are first converted through ListMapper with the matching inverse mappers. Every
 * other field is then assigned one by one onto a newly created ApiQuestion.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuestion
import com.jaldevan.balthazar.android.core.mappers.ListMapper
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.Question

class ApiQuestionInverseMapper : Mapper<Question, ApiQuestion> {

    override fun map(model: Question?): ApiQuestion? {
        return model?.let {
            // Both lists are converted before the ApiQuestion is created, so the also block below
            // only assigns values.
            val medias = ListMapper(ApiChildInverseMapper()).map(it.mediaList)
            val choices = ListMapper(ApiQuestionChoiceInverseMapper()).map(it.choices)

            ApiQuestion().also { apiQuestion ->
                apiQuestion.id = it.id()
                apiQuestion.name = it.name
                apiQuestion.title = it.title
                apiQuestion.content = it.content
                apiQuestion.explanation = it.explanation
                // The domain names isMultichoice and indexInQuiz become allowMultipleResponses and
                // index on the network object.
                apiQuestion.allowMultipleResponses = it.isMultichoice
                apiQuestion.index = it.indexInQuiz
                apiQuestion.quizzId = it.quizzId
                apiQuestion.medias = medias
                apiQuestion.choices = choices
                // irt is assigned here like every other field, while ApiQuestionMapper sets it
                // after building the Question.
                apiQuestion.irt = it.irt
            }
        }
    }

}
