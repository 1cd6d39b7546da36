/*
 * Loads content that is stored as JSON files on disk into the content database through
 * IStaticContentManager. importFilesContent may first import the cache folder, attributing it to
 * the user's free app id when one is stored and otherwise to adamAppId. It then imports each
 * subfolder of the library files directory, using the folder name as the library book id. Within a
 * folder, files are routed by exact name to per-type readers, and the callbacks of those readers
 * map API entities and store them. Each reader is started with startOnSameThread. Imported files
 * and folders are deleted afterwards. The class acts as a CoroutineScope on Dispatchers.IO only so
 * that category availability for non-main books can be recomputed in the background.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject

import android.content.Context

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiCategory
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiMedia
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiPost
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuestion
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuiz
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiCategoryMapper
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiMediaMapper
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiPostMapper
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiQuizMapper
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.ReadFasterJsonFileRXTask
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.ReadRawJsonRXTask
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorage
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorageModel
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.DBContentManager
import com.jaldevan.balthazar.android.core.mappers.ListMapper
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.utils.FileBackgroundUtils
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils

import com.google.gson.reflect.TypeToken

import java.io.File

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Imports library book content stored in JSON files into the content database
 */
class LibraryBookFilesImporter(private val context: Context,
                               private val databaseContentManager: IStaticContentManager,
                               private val fileContentStorage: FileContentStorage): CoroutineScope  {

    /**
     * The context has no Job, so launched coroutines have no parent that could cancel them. They
     * run on IO pool threads.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    /**
    * Check if Content Database already filled with files content.
    * If no, content stored in files needs to be imported.
    **/
    fun checkFilesImportNeeded(): Boolean {
        // Import is needed only while the database has no menu category and a category file exists
        // in file storage. If either condition fails, the result is false.
        return databaseContentManager.getMenuCategory() == null &&
                fileContentStorage.isContentDataExists(FileContentStorageModel.CATEGORY)
    }

    /**
     * checkMainContentFile decides whether the cache folder is imported and its content files
     * deleted. Library subfolders are processed either way, and the method returns true
     * unconditionally.
     */
    fun importFilesContent(checkMainContentFile: Boolean): Boolean {

        if(checkMainContentFile) {
            //Default libraryBook content
            val userFreeAdamAppId = SharedPreferencesUtils.getInstance(context).userFreeAdamAppId
            // When a free app id is stored, cache content is stored under that id. Otherwise
            // adamAppId is passed on as it is, and a null id takes the synchronous "main" path in
            // importContentFromLibraryBookFolder.
            if (userFreeAdamAppId != null) {
                processUserAssociatedAppMedia(userFreeAdamAppId)
            } else {
                val contentCacheFileDir = FileContentStorage.getContentCacheFilesDir(context)
                importContentFromLibraryBookFolder(
                    contentCacheFileDir,
                    SharedPreferencesUtils.getInstance(context).adamAppId
                )
            }

            //delete content files
            val categoryFile = FileContentStorage.getContentCacheFile(context, FileContentStorageModel.CATEGORY)
            // These deletions run whether or not the readers succeeded, because reader errors are
            // only logged. Only these five names are removed, and the MEDIA_LIBRARY_BOOK name that
            // the importer also reads is not among them.
            FileBackgroundUtils.deleteFile(categoryFile)
            val postFile = FileContentStorage.getContentCacheFile(context, FileContentStorageModel.POST)
            FileBackgroundUtils.deleteFile(postFile)
            val quizFile = FileContentStorage.getContentCacheFile(context, FileContentStorageModel.QUIZ)
            FileBackgroundUtils.deleteFile(quizFile)
            val questionFile = FileContentStorage.getContentCacheFile(context, FileContentStorageModel.QUESTION)
            FileBackgroundUtils.deleteFile(questionFile)
            val mediaFile = FileContentStorage.getContentCacheFile(context, FileContentStorageModel.MEDIA)
            FileBackgroundUtils.deleteFile(mediaFile)
        }

        // listFiles returns null when the directory is missing or cannot be read, and let then
        // skips the loop. Top-level plain files are ignored, and each directory name becomes the
        // libraryBookId, for example a folder "abc" gives id "abc".
        val listFiles = FileContentStorage.getLibraryFilesDir(context).listFiles()
        listFiles?.let {
            for (file:File in listFiles) {
                if (file.isDirectory) {
                    importContentFromLibraryBookFolder(file, file.name)
                    // The folder is deleted even if some of its files failed to read.
                    FileBackgroundUtils.deleteFile(file) //delete file to prevent to reimport again
                }
            }
        }

        return true
    }

    /**
     * This matches the else branch above except for the id: the same cache folder is attributed to
     * userAssociatedAppId.
     */
    private fun processUserAssociatedAppMedia(userAssociatedAppId: String) {
        val contentCacheFileDir = FileContentStorage.getContentCacheFilesDir(context)
        importContentFromLibraryBookFolder(contentCacheFileDir, userAssociatedAppId)
    }

    /**
     * Files are matched by exact name against each model's storageFileName, and any unmatched file
     * is ignored. Types are stored in listFiles order, which is not fixed, so categories may be
     * stored before or after posts. Both the MEDIA and MEDIA_LIBRARY_BOOK names go to the media
     * reader.
     */
    fun importContentFromLibraryBookFolder(libraryBookFolder: File, libraryBookId: String?) {
        libraryBookFolder.listFiles()?.forEach { file ->
            if (FileContentStorageModel.POST.storageFileName() == file.name) {
                insertPostFileContentToDatabase(libraryBookFolder, file, libraryBookId)
            } else if (FileContentStorageModel.CATEGORY.storageFileName() == file.name) {
                insertCategoriesFileContentToDatabase(libraryBookFolder, file, libraryBookId)
            } else if (FileContentStorageModel.MEDIA.storageFileName() == file.name ||
                FileContentStorageModel.MEDIA_LIBRARY_BOOK.storageFileName() == file.name) {
                insertMediaFileContentToDatabase(libraryBookFolder, file, libraryBookId)
            } else if (FileContentStorageModel.QUESTION.storageFileName() == file.name) {
                insertQuestionsFileContentToDatabase(libraryBookFolder, file, libraryBookId)
            } else if (FileContentStorageModel.QUIZ.storageFileName() == file.name) {
                insertQuizzesFileContentToDatabase(libraryBookFolder, file, libraryBookId)
            }
        }

        // Check if course or quizzes is available in categories
        if (databaseContentManager is DBContentManager) {
            // A null id triggers the availability update on the calling thread before this method
            // returns. Any other id launches it on IO, so the method, and the log below, can
            // finish before the update does.
            if (libraryBookId == null) { //main libraryBook //sync
                (databaseContentManager as DBContentManager).updateCourseAndQuizAvailabilityForCategories(libraryBookId)
            } else { //other libraryBookids
                launch{
                    (databaseContentManager as DBContentManager).updateCourseAndQuizAvailabilityForCategories(libraryBookId)
                }
            }

        }

        Timber.i("Importing file content from ${libraryBookFolder.path} end.")
    }

    /**
     * Read Category file content and insert it in database
     */
    private fun insertCategoriesFileContentToDatabase(libraryBookFolder: File, jsonFile: File, libraryBookId: String?) {

        // The TypeToken keeps the generic List<ApiCategory> type, which erasure would otherwise
        // lose for JSON parsing. The category reader receives this type and a null element class,
        // while the other readers receive a null type and an element class.
        val categoryType = object : TypeToken<List<ApiCategory?>?>() {}.type
        val readCategoryJsonTask = ReadRawJsonRXTask<List<ApiCategory>, List<ApiCategory>>(context, object: NetworkCallback<List<ApiCategory>> {
            // Category read errors are dropped without a log, unlike the other four types.
            override fun onError(error: Error) {
            }

            override fun onSuccess(response: List<ApiCategory>?) {
                val categoryList = ListMapper(ApiCategoryMapper()).map(response)
                databaseContentManager.storeCategoryList(categoryList, libraryBookId, false)
            }
        }, libraryBookFolder, jsonFile.name, categoryType, null)
        // Started the same way as the other readers. With the flag false passed to
        // storeCategoryList, the category list is stored under the given libraryBookId.
        readCategoryJsonTask.startOnSameThread()
    }

    /**
     * Read Post file content and insert it in database
     */
    private fun insertPostFileContentToDatabase(libraryBookFolder: File,
                                                jsonFile: File,
                                                libraryBookId: String?) {
        // Posts are read as a list of nullable ApiPost elements, and the whole list, possibly
        // null, is passed to ListMapper.
        val readPostJsonTask = ReadFasterJsonFileRXTask(context, object: NetworkCallback<List<ApiPost?>> {
            override fun onError(error: Error) {
                Timber.e("Error reading ${jsonFile.name} file content")
            }

            override fun onSuccess(listApiPost: List<ApiPost?>?) {
                val postList = ListMapper(ApiPostMapper()).map(listApiPost)
                databaseContentManager.storePostList(postList, libraryBookId, false)
            }
        }, libraryBookFolder, jsonFile.name, null, ApiPost::class.java)
        readPostJsonTask.startOnSameThread()
    }

    /**
     * Read Question file content and insert it in database
     */
    private fun insertQuestionsFileContentToDatabase(libraryBookFolder: File,
                                                jsonFile: File,
                                           libraryBookId: String?) {

        val readQuestionJsonTask = ReadFasterJsonFileRXTask(context, object: NetworkCallback<List<ApiQuestion>> {
            override fun onError(error: Error) {
                Timber.e("Error reading ${jsonFile.name} file content")
            }

            override fun onSuccess(listApiQuestion: List<ApiQuestion>?) {
                // Questions are stored as API objects without a mapper, and a null list stores
                // nothing.
                listApiQuestion?.also {
                    databaseContentManager.storeApiQuestionList(it, libraryBookId, false)
                }
            }
        }, libraryBookFolder, jsonFile.name, null, ApiQuestion::class.java)
        readQuestionJsonTask.startOnSameThread()
    }

    /**
     * Read Quiz file content and insert it in database
     */
    private fun insertQuizzesFileContentToDatabase(libraryBookFolder: File,
                                                     jsonFile: File,
                                                     libraryBookId: String?) {
        val readQuizJsonTask = ReadFasterJsonFileRXTask(context, object: NetworkCallback<List<ApiQuiz>> {
            override fun onError(error: Error) {
                Timber.e("Error reading ${jsonFile.name} file content")
            }

            override fun onSuccess(listApiQuiz: List<ApiQuiz>?) {
                // A null quiz list is skipped. Otherwise each ApiQuiz is mapped before it is
                // stored.
                listApiQuiz?.also {
                    val quizzes = ListMapper(ApiQuizMapper()).map(it)
                    databaseContentManager.storeQuizList(quizzes, libraryBookId, false)
                }
            }
        }, libraryBookFolder, jsonFile.name, null, ApiQuiz::class.java)
        readQuizJsonTask.startOnSameThread()
    }

    /**
     * Read medias file content and insert it in database
     */
    private fun insertMediaFileContentToDatabase(libraryBookFolder: File,
                                                 jsonFile: File,
                                                 libraryBookId: String?) {
        val readMediasJsonTask = ReadFasterJsonFileRXTask(context, object: NetworkCallback<List<ApiMedia>> {
            override fun onError(error: Error) {
                Timber.e("Error reading ${jsonFile.name} file content")
            }

            override fun onSuccess(listApiMedia: List<ApiMedia>?) {
                // Unlike the quiz and question readers, the media response goes to ListMapper
                // without a null check, so a null list reaches the mapper.
                val mediaList = ListMapper(ApiMediaMapper()).map(listApiMedia)
                databaseContentManager.storeMediaList(mediaList, libraryBookId, false)
            }
        }, libraryBookFolder, jsonFile.name, null, ApiMedia::class.java)
        readMediasJsonTask.startOnSameThread()

    }
 
}
