/*
 * Decides whether stored data must be migrated after an app update, and runs the migration steps
 * in version order. The last version handled is kept in a private SharedPreferences file.
 * isDataMigrationNeeded compares that version with 5.4.0, and stamps the current appVersionName
 * when no migration is needed. migrateData runs the 5.0.0 step and then, only if that succeeded,
 * the 5.4.0 step, stamping the version only when every step that ran succeeded. Collaborators come
 * lazily from DatasourceFactory, so a step that is skipped never builds them.
 */
package com.jaldevan.balthazar.android.core

import android.content.Context
import android.content.SharedPreferences

import com.jaldevan.balthazar.android.core.counter.TrackSignupAndProfilingHelper
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.LibraryBookFilesImporter
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.DBContentManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationService
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.utils.ComparableVersion
import com.jaldevan.balthazar.android.utils.FlavorUtils

import timber.log.Timber

/**
 * Allow to migrate data between 2 major/disrupting version
 */
class AppUpdateManager(context: Context?, private val appVersionName: String?) {

    /**
     * Public and not const. This is the preference file name, and the next line is the key, used
     * by every read and write of the last checked version.
     */
    val SHARED_PREFERENCES_CACHE_NAME = "APP_UPDATE_PREFS"
    val PREF_LAST_APP_VERSION_CHECKED = "PREF_LAST_APP_VERSION_CHECKED"
    private var sharedPreferences: SharedPreferences? = null

    /**
     * Application context of the given one. It is null when context is null, which makes the
     * preference helpers return null and makes each !! below throw.
     */
    private var appContext = context?.applicationContext

    private val userSessionManager: UserSessionManager by lazy {
        DatasourceFactory.getUserSessionManager(appContext)
    }

    private val databaseManager: IStaticContentManager by lazy {
        DatasourceFactory.getDatabaseContentManager(appContext)
    }

    private val libraryBookFilesImporter: LibraryBookFilesImporter by lazy {
        // appContext!! throws NullPointerException here if the manager was built with a null
        // context.
        LibraryBookFilesImporter(appContext!!, databaseManager, DatasourceFactory.getFileContentStorage(appContext))
    }

    private val libraryBookManager: LibraryBookManager by lazy {
        DatasourceFactory.libraryBookManager(appContext)
    }

    private val synchronizationService: SynchronizationService by lazy {
        DatasourceFactory.getAppSynchronizationService(appContext)
    }

    /**
     * Returns true only when the app was opened before and the stored version is older than 5.4.0
     * or absent. Example: stored 5.2.1 gives true, while stored 5.4.0 gives false and stamps the
     * current version.
     */
    fun isDataMigrationNeeded(): Boolean {
        Timber.i("Last app version checked ${getLastAppVersionChecked()}")
        var result = false
        // An open count below 1 means a fresh install, which has nothing to migrate.
        if (SharedPreferencesUtils.getInstance(appContext!!).appOpenedCount < 1) {
            // Nothing to migrate when the app has never been opened before
            result = false
        } else if (isLastCheckedVersionOlderThan("5.4.0")) {
            result = true

            Timber.i("Data Migration Needed")
        }
        // On true, stamping is skipped so that migrateData still sees the old version.
        if (!result) {
            updateLastAppVersionChecked()
        }
        return result
    }

    /**
     * A missing stored version counts as older than any target, so every step runs. Stored 5.3.2
     * against 5.4.0 gives true. If ComparableVersion throws, the result is false.
     */
    private fun isLastCheckedVersionOlderThan(targetVersionName: String): Boolean {
        val lastAppVersionNumberChecked = getLastAppVersionChecked()
        if (lastAppVersionNumberChecked != null) {
            try {
                val oldAppComparableVersion = ComparableVersion(lastAppVersionNumberChecked)
                val targetComparableVersion = ComparableVersion(targetVersionName)

                return oldAppComparableVersion < targetComparableVersion
            } catch (e: Exception) {
                // Unparsable version: treated as not older
            }
            return false
        }
        return true
    }

    private fun updateLastAppVersionChecked() {
        // apply writes asynchronously. A null appVersionName removes the key, which later reads as
        // absent.
        getSharedPreferencesInternal()?.edit()?.putString(PREF_LAST_APP_VERSION_CHECKED, appVersionName)?.apply()
    }

    private fun getLastAppVersionChecked(): String? {
        return getSharedPreferencesInternal()?.getString(PREF_LAST_APP_VERSION_CHECKED, null)
    }

    private fun getSharedPreferencesInternal(): SharedPreferences? {

        // Looked up once and cached. It stays null while appContext is null.
        if (sharedPreferences == null) {
            sharedPreferences = appContext?.getSharedPreferences(SHARED_PREFERENCES_CACHE_NAME, Context.MODE_PRIVATE)
        }
        return sharedPreferences
    }

    /**
     * Example: stored 4.9 runs both steps, stored 5.2 runs only the 5.4 step, and an absent
     * version runs both. An exception is logged, leaves success at its last assigned value and
     * skips stamping.
     */
    fun migrateData(): Boolean {

        var success = true

        try {
            Timber.i("Migration from last known version ${getLastAppVersionChecked()}...")

            if (isLastCheckedVersionOlderThan("5.0.0")) {
                Timber.i("Migrate data to version 5.0.0...")
                // Logged users: we import files again
                success = migrateDataToV5_0()
            }

            if (success && isLastCheckedVersionOlderThan("5.4.0")) {
                Timber.i("Migrate data to version 5.4.0...")
                // set tracking user properties + migrate db content if needed
                success = migrateDataToV5_4()
            }

            // Stamping only after full success means steps that failed are tried again on the next
            // call.
            if (success) {
                updateLastAppVersionChecked()
                Timber.i("Migration successful")
            }
        } catch (e: Exception) {
            Timber.e("Error on migration")
        }
        return success
    }

    /***
     * Logged users with submitted profiling: we import files again
     */
    private fun migrateDataToV5_0() : Boolean {
        var needImport = false
        // Only logged-in users with submitted profiling have files to re-import. For anyone else
        // this step returns true.
        if (userSessionManager.isLoggedIn && userSessionManager.isProfilingSubmitted) {

            libraryBookFilesImporter.importFilesContent(true)
            // After the forced import, still needing an import counts as failure.
            needImport = libraryBookFilesImporter.checkFilesImportNeeded()

            Timber.i("Migrated data for v.5.0.0, success = ${!needImport}")
            // Save the last synchronization date
            if (!needImport && FlavorUtils.isAppNomadSchool()) {
                synchronizationService.saveLastSynchronizationDate()
            }
        }
        return !needImport
    }

    /***
     * set tracking user properties + migrate db content if needed
     */
    private fun migrateDataToV5_4() : Boolean {

        // set tracking user properties
        val appsFlyerUserSessionManager = DatasourceFactory.getUserSessionManager(appContext)
        // Tracking events are sent only for logged-in users, and profiling status picks which
        // event is sent.
        if (appsFlyerUserSessionManager.isLoggedIn) {
            // A null context leaves the helper null, so no event is sent.
            val trackSignupAndProfilingHelper = appContext?.let{ context -> TrackSignupAndProfilingHelper(context)}
            if (appsFlyerUserSessionManager.isProfilingSubmitted) {
                trackSignupAndProfilingHelper?.onUserAlreadyWithProfilingSubmitted()
            } else {
                trackSignupAndProfilingHelper?.onUserAlreadySignUp()
            }
        }

        // Migrate db content of the main library book if needed
        libraryBookManager.syncOldAddedAppIds()

        libraryBookManager.getMainContentLibraryBookId()?.let {
            // Content is migrated only when a main book id exists and the database manager is a
            // DBContentManager. Otherwise nothing is migrated.
            val dbContentManager = (databaseManager as? DBContentManager)
            dbContentManager?.migrateContentIfNeeded(it)
        }

        // The result ignores whatever the calls above did.
        return true // Always success by default
    }
}
