/*
 * Turns a flat list of network progression rows into domain progressions. map groups rows by
 * content id and model together with contentType, then hands each group to ApiProgressionMapper so
 * that all keys of one content become a single Progression. Groups of campus or sponsor rows are
 * instead mapped row by row, giving one Progression per row. Failures and null results are
 * skipped, so one bad group does not drop the others.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.progression;

import androidx.core.util.Pair;

import com.jaldevan.balthazar.android.core.datasources.network.entities.progression.ApiProgression;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentChildType;
import com.jaldevan.balthazar.android.core.model.content.progression.Progression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ApiProgressionListMapper implements Mapper<List<ApiProgression>, List<Progression>> {

    @Override
    public List<Progression> map(List<ApiProgression> apiProgressionList) {
        List<Progression> progressionList = new ArrayList<>();
        // A null or empty input yields an empty list.
        if(apiProgressionList != null && apiProgressionList.size() > 0) {

            // Grouping depends on ContentChild equality through the Pair key. Context, app and
            // parent ids are not part of the key, so ApiProgressionMapper takes them from each
            // group's first row.
            Map<Pair<ContentChild, String>, List<ApiProgression>> mappedProgressions = new HashMap<>();
            for (int i = 0; i < apiProgressionList.size(); i++) {
                ApiProgression apiProgression = apiProgressionList.get(i);

                ContentChild content = new ContentChild(apiProgression.contentId, ContentChildType.fromApiValue(apiProgression.contentModel));
                Pair<ContentChild, String> pair = new Pair<>(content, apiProgression.contentType);

                List<ApiProgression> progressions = mappedProgressions.get(pair);
                if(progressions == null) {
                    progressions = new ArrayList<>();
                    mappedProgressions.put(pair, progressions);
                }

                progressions.add(apiProgression);
            }

            // Groups come out in HashMap order, so the output does not follow the input order.
            Collection<List<ApiProgression>> collectionValues = mappedProgressions.values();
            ApiProgressionMapper progressionMapper = new ApiProgressionMapper();
            for (List<ApiProgression> values : collectionValues) {
                if (values != null && !values.isEmpty()) {
                    // The model check ignores case and reads only the first row of the group.
                    if (ContentChildType.SPONSORID.apiValue().equalsIgnoreCase(values.get(0).contentModel)
                            || ContentChildType.CAMPUS.apiValue().equalsIgnoreCase(values.get(0).contentModel)) {
                        for (ApiProgression apiProgression : values) {
                            try {
                                // Each row is wrapped in a one-item list so that
                                // ApiProgressionMapper produces a separate Progression per row. An
                                // exception is logged and only that row is lost.
                                Progression progression = progressionMapper.map(Collections.singletonList(apiProgression));
                                if (progression != null) {
                                    progressionList.add(progression);
                                }
                            } catch (Exception e) {
                                Timber.w(e, "Error mapping object");
                            }
                        }
                    } else {
                        try {
                            Progression progression = progressionMapper.map(values);
                            if (progression != null) {
                                progressionList.add(progression);
                            }
                        } catch (Exception e) {
                            Timber.w(e, "Error mapping object");
                        }
                    }
                }
            }
        }

        return progressionList;
    }
}
