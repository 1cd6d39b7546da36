/*
 * Rebuilds a Quiz from a stored DBQuiz by parsing the row's saved JSON into an ApiQuiz, running it
 * through ApiQuizMapper, then setting the library book link from the row.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content

import com.bluelinelabs.logansquare.LoganSquare
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuiz
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiQuizMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBQuiz
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.Quiz

class DBQuizInverseMapper : Mapper<DBQuiz, Quiz> {

    override fun map(from: DBQuiz?): Quiz? {
        from ?: return null
        val apiQuiz: ApiQuiz = LoganSquare.parse(from.rawJson, ApiQuiz::class.java) ?: return null
        val quiz = ApiQuizMapper().map(apiQuiz)
        // The book id comes from the row's own column; if the mapper returns null, null is
        // returned unchanged.
        quiz?.fromLibraryBookId = from.libraryBookId
        return quiz
    }
}
