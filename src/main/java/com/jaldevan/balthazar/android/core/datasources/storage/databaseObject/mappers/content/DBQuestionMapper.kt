/*
 * Stores an ApiQuestion, which is already in network form, as a DBQuestion row with id, quiz id
 * and book id columns and the question itself as JSON.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content

import com.bluelinelabs.logansquare.LoganSquare
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuestion
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBQuestion
import com.jaldevan.balthazar.android.core.mappers.Mapper

class DBQuestionMapper(private val libraryBookIdParent: String?) :
    Mapper<ApiQuestion?, DBQuestion?> {

    override fun map(
        input: ApiQuestion?
    ): DBQuestion? {
        val apiQuestion = input ?: return null

        val result = DBQuestion()
        result.libraryBookId = libraryBookIdParent
        result.id = apiQuestion.id
        result.quizId = apiQuestion.quizzId
        // Unlike the Post and Media mappers, no inverse mapping is needed before serializing,
        // because the input is already an ApiQuestion.
        result.rawJson = LoganSquare.serialize(apiQuestion)


        return result
    }
}
