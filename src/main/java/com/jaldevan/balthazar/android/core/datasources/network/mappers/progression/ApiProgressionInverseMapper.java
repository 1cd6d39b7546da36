/*
 * Flattens one domain Progression into the list of network rows the API stores it as. map first
 * works out the shared identity fields: the content, context and parent ids with their model
 * names, the progression's content type and the app id. It then asks ProgressionMapperUtils for
 * the individual values and emits one ApiProgression per value. Each row repeats the identity
 * fields and adds its own id, key and value, which is the shape ApiProgressionListMapper groups
 * back together.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.progression;

import com.jaldevan.balthazar.android.core.datasources.model.SimpleProgressionValue;
import com.jaldevan.balthazar.android.core.datasources.network.entities.progression.ApiProgression;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.progression.Progression;
import com.jaldevan.balthazar.android.core.utils.ProgressionMapperUtils;

import java.util.ArrayList;
import java.util.List;

public class ApiProgressionInverseMapper implements Mapper<Progression, List<ApiProgression>> {

    @Override
    public List<ApiProgression> map(Progression progression) {
        // A null progression maps to null, while a progression with no values maps to an empty
        // list.
        if(progression == null) {
            return null;
        }

        String contentId = null;
        String contentType = null;
        ContentChild content = progression.content();
        if(content != null) {
            contentId = content.getId();
            // A missing content, context or parent, or a missing type, leaves the matching id or
            // model null on every row instead of failing.
            if(content.getType() != null) {
                contentType = content.getType().apiValue();
            }
        }

        String contextId = null;
        String contextType = null;
        ContentChild context = progression.context();
        if(context != null) {
            contextId = context.getId();
            if(context.getType() != null) {
                contextType = context.getType().apiValue();
            }
        }

        String progressionType = null;
        // The child's type is sent as the model and the progression's own ContentType as
        // contentType, which is how ApiProgressionMapper reads them back.
        ContentType progressionContentType = progression.contentType();
        if(progressionContentType != null) {
            progressionType = progressionContentType.apiValue();
        }

        String appId = progression.appId();

        String parentId = null;
        String parentType = null;
        ContentChild parent = progression.parent();
        if(parent != null) {
            parentId = parent.getId();
            if(parent.getType() != null) {
                parentType = parent.getType().apiValue();
            }
        }

        List<ApiProgression> apiProgressionList = new ArrayList<>();

        List<SimpleProgressionValue> simpleProgressionValueList =
                ProgressionMapperUtils.createSimpleProgressionValueList(progression);
        if(simpleProgressionValueList != null) {
            int progressionValueSize = simpleProgressionValueList.size();
            for (int i = 0; i < progressionValueSize; i++) {
                SimpleProgressionValue simpleProgressionValue = simpleProgressionValueList.get(i);
                // A new ApiProgression is built for each value, so rows never share an instance.
                // For a progression with three values, three rows carry the same identity fields
                // and differ only in id, key and value.
                ApiProgression apiProgression = createApiProgression(contentId, contentType, progressionType,
                        contextId, contextType, appId, parentId, parentType);

                apiProgression.id = simpleProgressionValue.getId();
                apiProgression.key = simpleProgressionValue.getKey();
                apiProgression.value = simpleProgressionValue.getValue();

                apiProgressionList.add(apiProgression);
            }
        }

        return apiProgressionList;
    }

    /**
     * Copies the identity fields onto a new row; the contentType parameter fills contentModel, and
     * progressionType fills contentType.
     */
    private ApiProgression createApiProgression(String contentId, String contentType, String progressionType,
                                                String contextId, String contextType, String appId, String parentId, String parentType) {
        ApiProgression apiProgression = new ApiProgression();
        apiProgression.contentId = contentId;
        apiProgression.contentModel = contentType;
        apiProgression.contentType = progressionType;
        apiProgression.contextId = contextId;
        apiProgression.contextModel = contextType;
        apiProgression.appId = appId;
        apiProgression.parentId = parentId;
        apiProgression.parentModel = parentType;
        return apiProgression;
    }
}
