/*
 * Serialises a Category into the ApiCategory network entity. Scalar fields are copied, enums are
 * reduced to their API values, the icon is reduced to its id, and the three child lists go through
 * one ListMapper wrapping ApiChildInverseMapper. Annals information is converted with
 * ApiPayloadCategorieMatiereInverseMapper and stored as a Gson JSON tree in the payload field.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers

import com.google.gson.Gson
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiCategory
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiChild
import com.jaldevan.balthazar.android.core.mappers.ListMapper
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentChild
import timber.log.Timber

class ApiCategoryInverseMapper : Mapper<Category, ApiCategory> {

    override fun map(model: Category?): ApiCategory? {
        if (model == null) {
            return null
        }
        val result = ApiCategory()
        result.appId = model.appId
        result.id = model.id()
        result.title = model.title
        result.contentType = model.contentType?.apiValue()
        result.content = model.content
        // Only the icon's id is sent; ApiCategoryMapper rebuilds it as a MEDIA child.
        result.mediaIcon = model.icon?.id

        // A failure while building the payload is logged and swallowed, so the category is still
        // returned with payload left unset.
        try {
            val annalInfo = model.annalsInfo
            if (annalInfo != null) {
                val matiere = ApiPayloadCategorieMatiereInverseMapper().map(annalInfo)
                if (matiere != null) {
                    result.payload = Gson().toJsonTree(matiere)
                }
            }
        } catch (e: Exception) {
            Timber.w(e, "Error mapping object")
        }

        // The same ListMapper is reused for medias, children and linked parents, each turned into
        // ApiChild id and type pairs.
        val childrenMapper = ListMapper<ContentChild, ApiChild>(ApiChildInverseMapper())
        result.medias = childrenMapper.map(model.mediaList)
        result.children = childrenMapper.map(model.childList)
        // Linked parents are sent in the categories field, which ApiCategoryMapper reads back as
        // parent category ids.
        result.categories = childrenMapper.map(model.linkedParentsList)
        result.highlightTag = model.highlightTag?.apiValue
        result.displayType = model.displayType?.apiValue
        result.libraryType = model.libraryType?.apiValue

        result.bristolColorCode = model.bristolColorCode
        result.displayColorCode = model.displayColorCode

        result.description = model.description
        result.lockState = model.lockState?.apiValue
        result.customerMedia = model.customerMedia
        result.customerBaseline = model.customerBaseline
        result.customerSponsorInfo = model.customerSponsorInfoId
        result.customerWebLink = model.customerWebLink
        result.customerSponsorId = model.customerSponsorId
        result.essentialsArray = model.essentialsIds
        result.annalsArray = model.annalsIds
        result.deeplink = model.deeplink

        return result
    }

}
