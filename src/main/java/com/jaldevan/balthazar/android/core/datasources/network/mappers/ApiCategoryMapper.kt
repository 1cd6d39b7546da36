/*
 * Builds a Category model from an ApiCategory received from the network, the reverse of
 * ApiCategoryInverseMapper. A non-empty icon id becomes a MEDIA ContentChild, the medias, children
 * and categories lists are each converted through ApiChildMapper, and a JSON payload, when
 * present, is parsed with Gson into ApiPayloadCategorieMatiere and then mapped to AnnalsInfo.
 * String enum fields are resolved through their fromApiValue functions before everything is passed
 * to the Category constructor.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers

import com.google.gson.Gson
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiCategory
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiChild
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiPayloadCategorieMatiere
import com.jaldevan.balthazar.android.core.mappers.ListMapper
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.AnnalsInfo
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentChild
import com.jaldevan.balthazar.android.core.model.content.ContentChildType
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.CategoryDisplayType
import com.jaldevan.balthazar.android.core.model.content.CategoryHighlighTag
import com.jaldevan.balthazar.android.core.model.content.CategoryLockState
import com.jaldevan.balthazar.android.core.model.CategoryLibraryType
import com.jaldevan.balthazar.android.core.utils.TextUtils
import timber.log.Timber

class ApiCategoryMapper : Mapper<ApiCategory, Category> {

    override fun map(model: ApiCategory?): Category? {
        if (model == null) {
            return null
        }
        // When mediaIcon is empty the category has no icon instead of a child with a blank id.
        val icon = if (TextUtils.isEmpty(model.mediaIcon)) {
            null
        } else {
            ContentChild(model.mediaIcon, ContentChildType.MEDIA)
        }

        val childrenMapper = ListMapper<ApiChild, ContentChild>(ApiChildMapper())
        val medias = childrenMapper.map(model.medias)
        val children = childrenMapper.map(model.children)
        // The categories field holds the linked parent categories, matching how the inverse mapper
        // writes linkedParentsList.
        val parentCategoryIds = childrenMapper.map(model.categories)

        var annalsInfo : AnnalsInfo? = null
        if (model.payload != null) {
            val matiere = Gson().fromJson(model.payload, ApiPayloadCategorieMatiere::class.java)
            // Only the AnnalsInfo conversion sits in the try; if it throws, the warning is logged
            // and annalsInfo stays null so the category is still built.
            try {
                annalsInfo = ApiPayloadCategorieMatiereMapper().map(matiere)
            } catch (ignored: Exception) {
                Timber.w(ignored, "Error mapping object")
            }
        }

        // Arguments are passed by position and must follow the Category constructor's order.
        return Category(
                model.appId,
                model.id,
                model.title,
                ContentType.fromApiValue(model.contentType),
                model.content,
                icon,
                annalsInfo,
                medias,
                children,
                parentCategoryIds,
                CategoryDisplayType.fromApiValue(model.displayType),
                model.description, CategoryLibraryType.fromApiValue(model.libraryType),
                CategoryHighlighTag.fromApiValue(model.highlightTag),
                model.bristolColorCode,
                model.displayColorCode,
                CategoryLockState.fromApiValue(model.lockState),
                model.customerBaseline, model.customerSponsorInfo, model.customerMedia, model.customerWebLink, model.customerSponsorId,
                model.essentialsArray, model.annalsArray, model.deeplink)
    }

}
