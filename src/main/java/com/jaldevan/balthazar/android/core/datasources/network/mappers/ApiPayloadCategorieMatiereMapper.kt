package com.jaldevan.balthazar.android.core.datasources.network.mappers

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiPayloadCategorieMatiere
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.AnnalsInfo

/**
 * Reads the annals info (coefficient and duration) from a subject category's payload.
 */
class ApiPayloadCategorieMatiereMapper : Mapper<ApiPayloadCategorieMatiere, AnnalsInfo> {
    override fun map(model: ApiPayloadCategorieMatiere?): AnnalsInfo? {
        return model?.let { AnnalsInfo.create(it.coefficient, it.duration) }
    }
}
