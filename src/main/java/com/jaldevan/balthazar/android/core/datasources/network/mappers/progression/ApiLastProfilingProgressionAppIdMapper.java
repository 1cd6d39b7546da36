package com.jaldevan.balthazar.android.core.datasources.network.mappers.progression;

import com.jaldevan.balthazar.android.core.datasources.network.entities.progression.ApiProgression;
import com.jaldevan.balthazar.android.core.mappers.Mapper;

import java.util.List;

/**
 * App id of the last submitted profiling ("profiling" progression whose "state" is "submitted"),
 * or null when there is none.
 */
public class ApiLastProfilingProgressionAppIdMapper implements Mapper<List<ApiProgression>, String> {

    @Override
    public String map(List<ApiProgression> apiProgressionList) {
        String appId = null;
        if (apiProgressionList == null) {
            return appId;
        }

        for (ApiProgression apiProgression : apiProgressionList) {
            if ("profiling".equals(apiProgression.contentModel)
                    && "state".equals(apiProgression.key)
                    && "submitted".equals(apiProgression.value)) {
                appId = apiProgression.appId;
            }
        }
        return appId;
    }
}
