/*
 * Rebuilds a Progression domain object from a stored progression row. The ProgressionMapperUtils
 * builder is chosen by the row's content model string and, for chapters, also by its content type.
 * Content, context and parent references are rebuilt as ContentChild values from id and model
 * strings, reversing what RealmProgressionMapperInverse writes.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.database.mappers;

import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmProgression;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentChildType;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.progression.Progression;
import com.jaldevan.balthazar.android.core.utils.ProgressionMapperUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

public class RealmProgressionMapper implements Mapper<RealmProgression, Progression> {

    @Override
    public Progression map(RealmProgression realmProgression) {
        if(realmProgression == null) {
            return null;
        }

        // Content
        String contentModelStr = realmProgression.getContentModel();
        // Content is always built. If its model does not resolve to a type handled below, the
        // method returns null at the end.
        ContentChild content = new ContentChild(realmProgression.getContentId(), ContentChildType.fromApiValue(contentModelStr));

        // Context
        String contextIdStr = realmProgression.getContextId();
        // Context and parent are optional. An id that TextUtils.isEmpty rejects leaves them null
        // instead of producing a reference with no id.
        ContentChild context = TextUtils.isEmpty(contextIdStr) ? null
                : new ContentChild(contextIdStr, ContentChildType.fromApiValue(realmProgression.getContextModel()));


        String appId = realmProgression.getAppId();

        // Parent
        String parentIdStr = realmProgression.getParentId();
        ContentChild parent = TextUtils.isEmpty(parentIdStr) ? null
                : new ContentChild(parentIdStr, ContentChildType.fromApiValue(realmProgression.getParentModel()));

        ContentChildType contentModel = content.getType();
        // This check runs before the switch, so CATEGORY content whose content type is chapter
        // (compared case-insensitively) becomes a chapter check progression instead of a plain
        // category one.
        if(ContentType.CHAPTER.apiValue().equalsIgnoreCase(realmProgression.getContentType())
                && ContentChildType.CATEGORY.equals(contentModel)) {
            return ProgressionMapperUtils.mapChapterCheckProgression(realmProgression.getValues(), realmProgression.getContentType(), content, context, appId);

        } else if(contentModel != null) {
            switch (contentModel) {
                case QUESTION:
                    // Question progressions are the only ones that receive the parent reference.
                    return ProgressionMapperUtils.mapQuestionProgression(realmProgression.getValues(), content, context, appId, parent);
                case CATEGORY:
                    return ProgressionMapperUtils.mapCategoryProgression(realmProgression.getValues(), content, context, appId);
                case SPONSORID:
                case CAMPUS:
                    // Sponsor and campus content share one branch, and the context's model picks
                    // the builder. For example, a context stored with the sponsor appointments api
                    // value goes to the appointment builder, and any other context goes to the
                    // plain lead builder.
                    if(ContentChildType.SPONSOR_APPOINTMENTS.apiValue().equalsIgnoreCase(context.getType().apiValue())) {
                        return ProgressionMapperUtils.mapSponsorLeadAppointmentProgression(realmProgression.getValues(), content, context, appId);
                    } else {
                        return ProgressionMapperUtils.mapSponsorLeadProgression(realmProgression.getValues(), content, context, appId);
                    }
            }
        }

        // Reached for any content model not handled above, including a null one.
        return null;
    }

}
