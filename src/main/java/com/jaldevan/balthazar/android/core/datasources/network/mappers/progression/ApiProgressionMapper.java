/*
 * Builds one domain Progression from a group of network rows that describe the same content. The
 * first row supplies the identity: the content child, an optional context and parent, and the app
 * id. The content model and contentType then pick which ProgressionMapperUtils builder reads the
 * rows' values, and combinations with no builder return null.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.progression;

import com.jaldevan.balthazar.android.core.datasources.network.entities.progression.ApiProgression;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentChildType;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.progression.Progression;
import com.jaldevan.balthazar.android.core.utils.ProgressionMapperUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

import java.util.List;

public class ApiProgressionMapper implements Mapper<List<ApiProgression>, Progression> {

    @Override
    public Progression map(List<ApiProgression> apiProgressionList) {
        // A null or empty group maps to null, which ApiProgressionListMapper discards.
        if(apiProgressionList == null || apiProgressionList.isEmpty()) {
            return null;
        }

        Progression progression;

        //ASSERTION: all items from apiProgressionList have the same contentModel, contentType, contextModel, contextId, appId and parentModel, parentId
        ApiProgression model = apiProgressionList.get(0);
        String appId = model.appId;
        ContentChild child = new ContentChild(model.contentId, ContentChildType.fromApiValue(model.contentModel));
        String contextId = model.contextId;
        ContentChild context = null;
        // Context and parent are built only when their ids are non-empty; otherwise they stay
        // null.
        if(!TextUtils.isEmpty(contextId)) {
            context = new ContentChild(contextId, ContentChildType.fromApiValue(model.contextModel));
        }
        String parentId = model.parentId;
        ContentChild parent = null;
        if(!TextUtils.isEmpty(parentId)) {
            parent = new ContentChild(parentId, ContentChildType.fromApiValue(model.parentModel));
        }
        ContentChildType type = child.getType();
        // This check must run before the switch. Otherwise a category whose contentType is chapter
        // would fall into the CATEGORY case and be read as a plain category progression.
        if(ContentType.CHAPTER.apiValue().equalsIgnoreCase(model.contentType)
                && ContentChildType.CATEGORY.equals(type)) {
            progression = ProgressionMapperUtils.mapChapterCheckProgression(apiProgressionList, model.contentType, child, context, appId);
        } else if(type != null) {
            switch (type) {
                case QUESTION:
                    // Only question progressions receive the parent; the other builders are not
                    // given it.
                    progression = ProgressionMapperUtils.mapQuestionProgression(apiProgressionList, child, context, appId, parent);
                    break;
                case CATEGORY:
                    progression = ProgressionMapperUtils.mapCategoryProgression(apiProgressionList, child, context, appId);
                    break;
                case CAMPUS:
                case SPONSORID:
                    // Campus and sponsor rows whose context model is the sponsor appointments
                    // model get the appointment builder. Every other context model, including a
                    // null one, gets the plain lead builder.
                    if (ContentChildType.SPONSOR_APPOINTMENTS.apiValue().equalsIgnoreCase(model.contextModel)) {
                        progression = ProgressionMapperUtils.mapSponsorLeadAppointmentProgression(apiProgressionList, child, context, appId);
                    } else {
                        progression = ProgressionMapperUtils.mapSponsorLeadProgression(apiProgressionList, child, context, appId);
                    }
                    break;
                // Content types with no builder yield null, and so does a null child type in the
                // else branch below.
                default:
                    progression = null;
            }
        } else {
            progression = null;
        }

        return progression;
    }
}
