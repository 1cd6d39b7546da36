/*
 * Decides whether the profiling has been submitted by scanning progression rows for the one whose
 * content model is profiling and whose key is state.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.progression;

import com.jaldevan.balthazar.android.core.datasources.network.entities.progression.ApiProgression;
import com.jaldevan.balthazar.android.core.mappers.Mapper;

import java.util.List;

public class ApiProfilingProgressionMapper implements Mapper<List<ApiProgression>, Boolean> {

    @Override
    public Boolean map(List<ApiProgression> apiProgressionList) {
        boolean isSubmitted = false;
        // A null list counts as not submitted.
        if(apiProgressionList == null) {
            return isSubmitted;
        }

        int size = apiProgressionList.size();
        for(int i = 0 ; i < size ; i ++) {
            ApiProgression apiProgression = apiProgressionList.get(i);
            if("profiling".equals(apiProgression.contentModel)
                    && "state".equals(apiProgression.key)) {
                // Only the first matching row counts, and its value must equal submitted exactly;
                // later matches are ignored, and no match leaves false.
                isSubmitted = "submitted".equals(apiProgression.value);
                break;
            }
        }

        return isSubmitted;
    }
}
