/*
 * Flattens a Progression domain object into a new RealmProgression row plus its list of
 * RealmProgressionValue rows, and returns both together as a Pair. Types are stored as their api
 * value strings, which RealmProgressionMapper reads back through fromApiValue. The values are not
 * attached to the progression row here, so whoever consumes the pair must persist both halves.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.database.mappers;

import androidx.core.util.Pair;

import com.jaldevan.balthazar.android.core.datasources.model.SimpleProgressionValue;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmProgression;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmProgressionValue;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.progression.Progression;
import com.jaldevan.balthazar.android.core.utils.ProgressionMapperUtils;

import java.util.ArrayList;
import java.util.List;

public class RealmProgressionMapperInverse implements Mapper<Progression, Pair<RealmProgression, List<RealmProgressionValue>>> {

    @Override
    public Pair<RealmProgression, List<RealmProgressionValue>> map(Progression progression) {
        if(progression == null) {
            return null;
        }

        RealmProgression realmProgression = new RealmProgression();
        realmProgression.setAppId(progression.appId());

        // Content
        ContentChild content = progression.content();
        // progression.content() is dereferenced without a null check, so a progression must carry
        // content. A null content type only leaves the content model unset.
        realmProgression.setContentId(content.getId());
        if (content.getType() != null) {
            realmProgression.setContentModel(content.getType().apiValue());
        }

        // Content Type
        String contentTypeApiValue = null;
        ContentType contentType = progression.contentType();
        if (contentType != null) {
            contentTypeApiValue = contentType.apiValue();
        }
        // When the progression has no content type, the column is left unset instead of being
        // written as null.
        if (contentTypeApiValue != null) {
            realmProgression.setContentType(contentTypeApiValue);
        }

        // Context
        ContentChild context = progression.context();
        // When context or parent is absent, its id and model columns stay unset. The forward
        // mapper reads an empty id as no context or parent.
        if (context != null) {
            realmProgression.setContextId(context.getId());
            if (context.getType() != null) {
                realmProgression.setContextModel(context.getType().apiValue());
            }
        }

        // Parent
        ContentChild parent = progression.parent();
        if (parent != null) {
            realmProgression.setParentId(parent.getId());
            if (parent.getType() != null) {
                realmProgression.setParentModel(parent.getType().apiValue());
            }
        }

        // Progression values
        List<RealmProgressionValue> realmProgressionValueList = new ArrayList<>();
        // The utility turns the progression's typed state into simple id, key and value entries.
        // If it returns null, the pair still carries an empty list, never null.
        List<SimpleProgressionValue> progressionValueList = ProgressionMapperUtils.createSimpleProgressionValueList(progression);
        if (progressionValueList != null) {
            int size = progressionValueList.size();
            for (int i = 0; i < size; i++) {
                SimpleProgressionValue value = progressionValueList.get(i);
                RealmProgressionValue realmProgressionValue = new RealmProgressionValue();
                realmProgressionValue.setId(value.getId());
                realmProgressionValue.setKey(value.getKey());
                realmProgressionValue.setValue(value.getValue());
                realmProgressionValueList.add(realmProgressionValue);
            }
        }

        return new Pair<>(realmProgression, realmProgressionValueList);
    }
}
