package com.jaldevan.balthazar.android.core.datasources.network.mappers;

import com.jaldevan.balthazar.android.core.datasources.network.entities.ApiApplicationDescription;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.others.ApplicationDescription;

/**
 * An application lacking its id, title or store id gives null, as the model requires all three.
 */
public class ApiApplicationDescriptionMapper implements Mapper<ApiApplicationDescription, ApplicationDescription> {

    @Override
    public ApplicationDescription map(ApiApplicationDescription item) {
        if (item == null || item.id == null || item.title == null || item.playStoreAppId == null) {
            return null;
        }
        return ApplicationDescription.create(item.id, item.title, item.playStoreAppId, new ApiMediaMapper().map(item.icon));
    }
}
