/*
 * Rebuilds a Question from a stored DBQuestion row by parsing rawJson with LoganSquare into an
 * ApiQuestion and passing it to ApiQuestionMapper.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content

import com.bluelinelabs.logansquare.LoganSquare
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuestion
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiQuestionMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBQuestion
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.Question

class DBQuestionInverseMapper : Mapper<DBQuestion, Question> {

    override fun map(
        input: DBQuestion?
    ): Question? {
        if(input == null) return null

        // Only rawJson matters here; the id, quiz id and book id columns are ignored. Null input
        // or a null parse returns null.
        val apiQuestion: ApiQuestion? = LoganSquare.parse(input.rawJson, ApiQuestion::class.java)

        return apiQuestion?.let {
            val mapper = ApiQuestionMapper()
            mapper.map(it)
        }
    }

}
