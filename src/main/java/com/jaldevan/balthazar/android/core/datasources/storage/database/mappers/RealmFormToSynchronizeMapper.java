/*
 * Rebuilds a queued FormToSynchronize from its Realm row. The stored JSON is parsed back into a
 * map of values and the stored enum name back into a FormType. A null JSON string or a null type
 * name stays null.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.database.mappers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmFormToSynchronize;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.form.FormToSynchronize;
import com.jaldevan.balthazar.android.core.model.form.FormType;

import java.util.HashMap;
import java.util.Map;

public class RealmFormToSynchronizeMapper implements Mapper<RealmFormToSynchronize, FormToSynchronize> {

    @Override
    public FormToSynchronize map(RealmFormToSynchronize realmForm) {
        if(realmForm == null) {
            return null;
        }

        // Numbers come back from the JSON values as doubles.
        Map<String, Object> formValues = realmForm.getFormValuesJson() == null ? null
                : new Gson().fromJson(realmForm.getFormValuesJson(), new TypeToken<HashMap<String, Object>>(){}.getType());

        // FormType.valueOf throws IllegalArgumentException for a stored name with no matching
        // constant. Renaming a FormType constant therefore breaks reading rows that are already
        // queued.
        return FormToSynchronize.create(realmForm.getFormId(),
                realmForm.getFormType() != null ? FormType.valueOf(realmForm.getFormType()) : null,
                formValues, realmForm.getCreatedAt());
    }
}
