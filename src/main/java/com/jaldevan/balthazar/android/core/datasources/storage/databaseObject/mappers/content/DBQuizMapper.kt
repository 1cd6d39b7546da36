/*
 * Turns a Quiz into a DBQuiz row: id, title and content type get their own columns, and the whole
 * quiz is stored as JSON in rawJson, which DBQuizInverseMapper parses back.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content

import com.bluelinelabs.logansquare.LoganSquare
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiQuizInverseMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBQuiz
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.Quiz

/**
 * Each instance stamps the same library book id, possibly null, on every row it maps.
 */
class DBQuizMapper constructor(
    private val libraryBookIdParent: String?
) : Mapper<Quiz?, DBQuiz?> {

    override fun map(from: Quiz?): DBQuiz? {
        from ?: return null
        val dbQuiz = DBQuiz()
        dbQuiz.libraryBookId = libraryBookIdParent
        dbQuiz.id = from.id
        dbQuiz.title = from.title
        dbQuiz.contentType = from.contentType?.apiValue()
        // Serializes the API form of the quiz, matching the ApiQuiz parse on the way back.
        dbQuiz.rawJson = LoganSquare.serialize(ApiQuizInverseMapper().map(from))
        return dbQuiz
    }
}
