/*
 * Reassigns stored categories, posts, media, quizzes and questions whose library book id is the
 * literal "main" to an id the caller supplies, working on an ObjectBox store. The single method
 * first checks the category box for any "main" id, and only when one is found rewrites the five
 * entity boxes one after another: query, change in memory, put back. The store reference is
 * nullable, so every access goes through safe calls, and a null store behaves as "nothing to
 * migrate".
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject

import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBCategory
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBCategory_
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBMedia
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBMedia_
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBPost
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBPost_
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBQuestion
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBQuestion_
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBQuiz
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBQuiz_

import io.objectbox.BoxStore

import timber.log.Timber

class DBContentMigration(private var contentBoxStore: BoxStore?) {

    /**
     * Moves stored content attached to the "main" library book id to the given library book id.
     * Returns true if such content was found.
     */
    fun migrateMainContentForV5_4(libraryBookId: String): Boolean {

        // Only the distinct non-null libraryBookId values of categories are checked, so content
        // that has "main" only in posts, media, quizzes or questions is not migrated. A null store
        // or any null link in the chain falls through the elvis to false.
        val hasLibraryBookIdMain =
            contentBoxStore?.boxFor(DBCategory::class.java)?.query()?.notNull(DBCategory_.libraryBookId)?.build()?.property(DBCategory_.libraryBookId)?.distinct()?.findStrings()?.contains("main") ?: false

        if(hasLibraryBookIdMain) {
            // Each of the five boxes is written by its own put, and no transaction wraps them
            // here. If a later step throws, the boxes already written keep the new id and the rest
            // stay on "main".
            try {
                Timber.i("Migrate stored data from main to $libraryBookId start")
                val categories = contentBoxStore?.boxFor(DBCategory::class.java)?.query()?.equal(DBCategory_.libraryBookId, "main")?.build()?.find()
                categories?.forEach{ it.libraryBookId = libraryBookId }
                // The entities were loaded from this box, so they keep their ids, and put
                // overwrites the existing rows instead of adding new ones.
                contentBoxStore?.boxFor(DBCategory::class.java)?.put(categories)

                val posts = contentBoxStore?.boxFor(DBPost::class.java)?.query()?.equal(DBPost_.libraryBookId, "main")?.build()?.find()
                posts?.forEach{ it.libraryBookId = libraryBookId }
                contentBoxStore?.boxFor(DBPost::class.java)?.put(posts)

                val medias = contentBoxStore?.boxFor(DBMedia::class.java)?.query()?.equal(DBMedia_.libraryBookId, "main")?.build()?.find()
                medias?.forEach{ it.libraryBookId = libraryBookId }
                contentBoxStore?.boxFor(DBMedia::class.java)?.put(medias)

                val quizzes = contentBoxStore?.boxFor(DBQuiz::class.java)?.query()?.equal(DBQuiz_.libraryBookId, "main")?.build()?.find()
                quizzes?.forEach{ it.libraryBookId = libraryBookId }
                contentBoxStore?.boxFor(DBQuiz::class.java)?.put(quizzes)

                val questions = contentBoxStore?.boxFor(DBQuestion::class.java)?.query()?.equal(DBQuestion_.libraryBookId, "main")?.build()?.find()
                questions?.forEach{ it.libraryBookId = libraryBookId }
                contentBoxStore?.boxFor(DBQuestion::class.java)?.put(questions)

                Timber.i("Migrate stored data from main to $libraryBookId end")
            } catch (e: Exception) {
                // The exception is swallowed after logging a fixed message, so the caller cannot
                // tell that the rewrite stopped part way.
                Timber.e("Error during data migration from libraryBookId = main")
            }
            // True is returned whenever "main" content was found, even if the rewrite threw, so
            // the result means "migration attempted", not "migration completed".
            return true
        }
        return false
    }
}
