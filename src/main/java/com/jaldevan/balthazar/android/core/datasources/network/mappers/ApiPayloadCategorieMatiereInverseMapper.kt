/*
 * Writes an annals info model (coefficient and duration) back into a subject category payload
 * entity; a null model gives null.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiPayloadCategorieMatiere
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.AnnalsInfo

class ApiPayloadCategorieMatiereInverseMapper : Mapper<AnnalsInfo, ApiPayloadCategorieMatiere> {
    override fun map(model: AnnalsInfo?): ApiPayloadCategorieMatiere? {
        // Because of the safe call, a null model yields null and no entity is built.
        return model?.let {
            ApiPayloadCategorieMatiere().apply {
                coefficient = it.coefficient()
                duration = it.duration()
            }
        }
    }
}
