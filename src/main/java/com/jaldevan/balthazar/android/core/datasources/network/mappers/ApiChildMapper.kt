/*
 * Rebuilds a ContentChild from an ApiChild, resolving the type string through
 * ContentChildType.fromApiValue.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiChild
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.ContentChild
import com.jaldevan.balthazar.android.core.model.content.ContentChildType
import com.jaldevan.balthazar.android.core.utils.TextUtils

class ApiChildMapper : Mapper<ApiChild, ContentChild> {

    override fun map(model: ApiChild?): ContentChild? {
        // A null child or one with an empty id maps to null instead of a ContentChild;
        // ApiPostMapper filters such nulls out of its lists.
        if (model != null && !TextUtils.isEmpty(model.id)) {
            return ContentChild(model.id, ContentChildType.fromApiValue(model.type))
        }
        return null
    }

}
