/*
 * Builds, once when the screen is created, one row per library book id known to the application,
 * with its size and download state. Tapping a row starts the content synchronization of that book
 * and shows its id in a toast. Rows keep their text after the tap until the screen is created
 * again.
 */
package com.jaldevan.balthazar.android.ui.debug

import android.os.Bundle
import android.text.format.Formatter
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory

/**
 * Debug screen: every library book of the application with the size of its downloaded medias; a
 * tap downloads the book's content.
 */
class DebugLibraryBookMediaFileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val libraryBookManager = DatasourceFactory.libraryBookManager(this)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        libraryBookManager.getAllLibraryBooksIdsInApplication().forEach { libraryBookId ->
            val textView = TextView(this)
            textView.setPadding(32, 32, 32, 32)
            // For a book "42" of 1.2 MB whose content is not available, the row reads "42 - 1.2 MB
            // (not downloaded)"; an available book gets no suffix.
            textView.text = "$libraryBookId - " + Formatter.formatShortFileSize(this, libraryBookManager.getLibraryBookSize(libraryBookId)) +
                    if (libraryBookManager.isLibraryBookContentAvailable(libraryBookId)) "" else " (not downloaded)"
            textView.setOnClickListener {
                DatasourceFactory.staticContentSynchronizationDatasource(this).startStaticContentSynchronizationForLibraryBook(libraryBookId, false)
                Toast.makeText(this, libraryBookId, Toast.LENGTH_SHORT).show()
            }
            list.addView(textView)
        }
        setContentView(ScrollView(this).apply { addView(list) })
    }
}
