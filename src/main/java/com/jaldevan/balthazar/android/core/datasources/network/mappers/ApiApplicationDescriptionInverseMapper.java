/*
 * Converts the application description model back into its API entity, the reverse of
 * ApiApplicationDescriptionMapper; null gives null. The icon goes through ApiMediaInverseMapper.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers;

import com.jaldevan.balthazar.android.core.datasources.network.entities.ApiApplicationDescription;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.others.ApplicationDescription;

public class ApiApplicationDescriptionInverseMapper implements Mapper<ApplicationDescription, ApiApplicationDescription> {

    @Override
    public ApiApplicationDescription map(ApplicationDescription item) {
        if (item == null) {
            return null;
        }
        ApiApplicationDescription ret = new ApiApplicationDescription();
        ret.id = item.id();
        ret.title = item.title();
        ret.playStoreAppId = item.playStoreAppId();
        // A new media mapper is created on each call, so the icon is converted the same way as any
        // other media.
        ret.icon = new ApiMediaInverseMapper().map(item.icon());
        return ret;
    }
}
