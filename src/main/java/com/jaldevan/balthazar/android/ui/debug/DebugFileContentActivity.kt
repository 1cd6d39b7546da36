/*
 * Shows, as selectable scrolling text, the cached file that FileContentStorage maps the given
 * model to; start() puts the model in the intent that onCreate reads back.
 */
package com.jaldevan.balthazar.android.ui.debug

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorage
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorageModel

/**
 * Debug screen: the raw text of one stored content file.
 */
class DebugFileContentActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_FILE_CONTENT_STORAGE_MODEL = "EXTRA_FILE_CONTENT_STORAGE_MODEL"

        fun start(context: Context, fileContentStorageModel: FileContentStorageModel) {
            context.startActivity(Intent(context, DebugFileContentActivity::class.java)
                    .putExtra(EXTRA_FILE_CONTENT_STORAGE_MODEL, fileContentStorageModel))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra must be present, as start() puts it; if the screen is launched any other way,
        // the cast fails on null.
        val model = intent.getSerializableExtra(EXTRA_FILE_CONTENT_STORAGE_MODEL) as FileContentStorageModel
        val file = FileContentStorage.getContentCacheFile(this, model)
        val textView = TextView(this)
        textView.setTextIsSelectable(true)
        // The whole file is read into memory at once; a missing file shows its name followed by ":
        // no file".
        textView.text = if (file.exists()) file.readText() else "${file.name}: no file"
        setContentView(ScrollView(this).apply { addView(textView) })
    }
}
