/*
 * Builds an ApiLibraryBox tree from JSON by reading Gson's tree API field by field. deserialize
 * hands the root object to parseBox, which reads the box's scalar fields through getNullable and
 * then walks its children array. Entries whose contentType is librarybook go to parseBook, and all
 * other entries are parsed recursively as nested boxes. parseBook hands its product list to
 * parseUnlockByProducts. Read failures are caught and logged through Timber rather than thrown, so
 * a box keeps whatever was read before the error, while a book that fails is dropped.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit.gson

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBook
import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBox
import com.jaldevan.balthazar.android.core.utils.TextUtils

import java.lang.reflect.Type

import timber.log.Timber

class ApiLibraryBoxFasterDeserializer :
    JsonDeserializer<ApiLibraryBox> {

    companion object {
        /**
         * Key shared by box and book parsing, and also used to choose how each child is parsed.
         */
        private const val FIELD_CONTENT_TYPE = "contentType"
        private const val FIELD_CHILDREN = "children"
    }

    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ApiLibraryBox {
        // asJsonObject throws for a non-object root, and that happens outside parseBox's try, so
        // the exception reaches Gson instead of being logged.
        return parseBox(json.asJsonObject)
    }

    /**
     * Parses one box node and, recursively, its children; each call returns a new box, never null.
     */
    private fun parseBox(jsonObject: JsonObject): ApiLibraryBox {
        val apiLibraryBox = ApiLibraryBox()

        // One try covers both the scalar fields and the children, so an exception at any step
        // stops all further reading; the box is still returned with the remaining fields left
        // unset.
        try {
            apiLibraryBox.id = jsonObject.getNullable("id")?.asString
            apiLibraryBox.contentType = jsonObject.getNullable(FIELD_CONTENT_TYPE)?.asString
            apiLibraryBox.title = jsonObject.getNullable("title")?.asString
            apiLibraryBox.subtitle = jsonObject.getNullable("subtitle")?.asString
            apiLibraryBox.description = jsonObject.getNullable("description")?.asString
            apiLibraryBox.subtitle = jsonObject.getNullable("subtitle")?.asString
            apiLibraryBox.freeLibraryDescription =
                jsonObject.getNullable("freeLibraryDescription")?.asString
            apiLibraryBox.content = jsonObject.getNullable("content")?.asString
            apiLibraryBox.icon = jsonObject.getNullable("icon")?.asString
            apiLibraryBox.media = jsonObject.getNullable("media")?.asString
            apiLibraryBox.colorCode = jsonObject.getNullable("colorCode")?.asString
            apiLibraryBox.lastContentUpdatedAt =
                jsonObject.getNullable("lastContentUpdatedAt")?.asString
            apiLibraryBox.type = jsonObject.getNullable("type")?.asString
            apiLibraryBox.zipUrl = jsonObject.getNullable("zipUrl")?.asString
            apiLibraryBox.freeZipUrl = jsonObject.getNullable("freeZipUrl")?.asString
            apiLibraryBox.lastFreeContentUpdatedAt =
                jsonObject.getNullable("lastFreeContentUpdatedAt")?.asString
            apiLibraryBox.appEventSectionId =
                jsonObject.getNullable("appEventSectionId")?.asString
            apiLibraryBox.deeplink = jsonObject.getNullable("deeplink")?.asString
            // A missing or null hidden flag reads as false.
            apiLibraryBox.hidden = jsonObject.getNullable("hidden")?.asBoolean ?: false

            // A box whose contentType is missing or null, or that TextUtils.isEmpty otherwise
            // reports empty, is labelled librarybox.
            if (TextUtils.isEmpty(apiLibraryBox.contentType)) {
                apiLibraryBox.contentType = "librarybox"
            }

            //Children
            apiLibraryBox.children = arrayListOf()
            // Because children was just set to an empty list, a missing, null, empty or non-array
            // children field leaves an empty list rather than null.
            if (jsonObject.has(FIELD_CHILDREN)) {
                val element = jsonObject.get(FIELD_CHILDREN)
                if (!element.isJsonNull) {
                    if (element.isJsonArray && element.asJsonArray.size() > 0) {
                        for (childrenElement in element.asJsonArray) {
                            if (childrenElement != null) {
                                // A JSON null entry is a JsonNull object, not Kotlin null, so it
                                // passes the check above; asJsonObject then throws for it or for a
                                // string or number entry, the outer catch ends the loop, and later
                                // siblings are lost.
                                val childrenJsonObject = childrenElement.asJsonObject ?: continue
                                val contentType =
                                    childrenJsonObject.getNullable(FIELD_CONTENT_TYPE)?.asString
                                // Only an exact, case-sensitive librarybook makes a book; a
                                // missing or different contentType is parsed as a nested box,
                                // which parseBox then defaults to librarybox.
                                if ("librarybook" == contentType) {
                                    // A book that fails to parse is skipped while its siblings are
                                    // kept.
                                    val book = parseBook(childrenJsonObject) ?: continue
                                    apiLibraryBox.children?.add(book)
                                } else {
                                    // Recursion depth follows the JSON nesting, with no limit of
                                    // its own.
                                    val abstractApiLibraryItem = parseBox(childrenJsonObject)
                                    apiLibraryBox.children?.add(abstractApiLibraryItem)
                                }
                            }
                        }

                    }

                }
            }

        } catch (e: Exception) {
            Timber.e("Could not parse children field of ApiLibraryBox")
        }

        return apiLibraryBox
    }

    /**
     * Reads one book node and returns null when any read throws, for example an object where a
     * string is expected or a non-array unlockedByProducts.
     */
    private fun parseBook(bookJsonObject: JsonObject): ApiLibraryBook? {
        var libraryBook: ApiLibraryBook? = null

        try {
            libraryBook = ApiLibraryBook()
            libraryBook.id = bookJsonObject.getNullable("id")?.asString
            libraryBook.contentType = bookJsonObject.getNullable(FIELD_CONTENT_TYPE)?.asString
            libraryBook.name = bookJsonObject.getNullable("name")?.asString
            libraryBook.cachedApiKey = bookJsonObject.getNullable("cachedApiKey")?.asString
            libraryBook.metaIcon = bookJsonObject.getNullable("metaIcon")?.asString
            libraryBook.metaSliderMedia = bookJsonObject.getNullable("metaSliderMedia")?.asString
            libraryBook.metaDescription = bookJsonObject.getNullable("metaDescription")?.asString
            libraryBook.metaContent = bookJsonObject.getNullable("metaContent")?.asString
            libraryBook.metaSubtitle = bookJsonObject.getNullable("metaSubtitle")?.asString
            libraryBook.metaShortTitle = bookJsonObject.getNullable("metaShortTitle")?.asString
            libraryBook.metaTitle = bookJsonObject.getNullable("metaTitle")?.asString
            libraryBook.metaColorCode = bookJsonObject.getNullable("metaColorCode")?.asString
            // Missing or null flags default to false.
            libraryBook.forceSync = bookJsonObject.getNullable("forceSync")?.asBoolean ?: false
            libraryBook.freeZip = bookJsonObject.getNullable("freeZip")?.asBoolean ?: false
            libraryBook.unlockedByProducts =
                parseUnlockByProducts(bookJsonObject.getNullable("unlockedByProducts")?.asJsonArray)
        } catch (e: Exception) {
            Timber.e("Could not parse ApiLibraryBook")
            return null
        }

        return libraryBook
    }

    /**
     * Collects product ids from primitive entries only, skipping objects, arrays and JSON nulls,
     * and a null array gives an empty list; for ["a", 3, {}] the result is ["a", "3"].
     */
    private fun parseUnlockByProducts(jsonArray: JsonArray?): List<String> {
        jsonArray ?: return emptyList()

        val unlockByProducts: MutableList<String> = ArrayList()
        for (product in jsonArray) {
            if (product.isJsonPrimitive) {
                unlockByProducts.add(product.asString)
            }
        }
        return unlockByProducts
    }


}
