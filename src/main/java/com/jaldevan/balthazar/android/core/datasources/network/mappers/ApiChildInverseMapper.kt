/*
 * Converts a ContentChild into an ApiChild holding just its id and the API value of its type,
 * returning null for a null child; a null type leaves the ApiChild type null.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiChild
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.ContentChild

class ApiChildInverseMapper : Mapper<ContentChild, ApiChild> {

    override fun map(model: ContentChild?): ApiChild? {
        if (model == null) {
            return null
        }
        val child = ApiChild()
        child.id = model.id
        child.type = model.type?.apiValue()
        return child
    }

}
