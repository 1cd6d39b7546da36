/*
 * Holds two ObjectBox stores built from the same generated model: a default store, and a
 * separately named content store that can be seeded from an asset file and rebuilt on demand. init
 * must run first, because it saves the application context and asset name that
 * resetContentBoxStore later reuses.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject

import android.content.Context
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.MyObjectBox
import com.jaldevan.balthazar.android.core.utils.TextUtils
import io.objectbox.BoxStore

object ObjectBox {

    const val DATABASE_CONTENT = "contentDatabase"

    var boxStore: BoxStore? = null
        private set
    var contentBoxStore: BoxStore? = null
        private set

    /**
     * Kept from init so resetContentBoxStore can rebuild the content store without the caller
     * passing them again; only the application context is stored.
     */
    private var context: Context? = null
    private var initialContentDBAssetFileName: String? = null

    fun init(context: Context, initialContentDBAssetFileName: String?) {
        this.context = context.applicationContext
        this.initialContentDBAssetFileName = initialContentDBAssetFileName
        boxStore = MyObjectBox.builder()
            .androidContext(context.applicationContext)
            .build()

        initContentBoxStore(context, initialContentDBAssetFileName)
    }

    private fun initContentBoxStore(context: Context?, initialContentDBAssetFileName: String?) {
        context?.apply {
            val contentBoxStoreBuilder = MyObjectBox.builder()

            // Seeding is skipped when the asset name is null or empty; otherwise the builder's
            // callback opens that asset as the initial database.
            if (!TextUtils.isEmpty(initialContentDBAssetFileName)) {
                //Provide the initial database from the assets
                contentBoxStoreBuilder.initialDbFile {
                    resources?.assets?.open(requireNotNull(initialContentDBAssetFileName))
                }
            }

            contentBoxStore = contentBoxStoreBuilder
                .androidContext(applicationContext)
                .name(DATABASE_CONTENT)
                .build()
        }
    }

    fun resetContentBoxStore() {
        contentBoxStore?.close()
        // The store is closed before its files are deleted; if init never ran, context is null and
        // the rebuild below does nothing.
        contentBoxStore?.deleteAllFiles()

        initContentBoxStore(context, initialContentDBAssetFileName)
    }

    fun startDebugViewer(context: Context) {
    }
}
