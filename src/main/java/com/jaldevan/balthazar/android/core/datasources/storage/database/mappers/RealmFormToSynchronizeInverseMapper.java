/*
 * Turns a form waiting to be sent into its Realm row. The form type is stored by its enum name and
 * the values as one JSON string. RealmFormToSynchronizeMapper reads both back with valueOf and
 * Gson.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.database.mappers;

import com.google.gson.Gson;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmFormToSynchronize;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.form.FormToSynchronize;

import java.util.Date;

public class RealmFormToSynchronizeInverseMapper implements Mapper<FormToSynchronize, RealmFormToSynchronize> {

    @Override
    public RealmFormToSynchronize map(FormToSynchronize form) {
        if(form == null) {
            return null;
        }

        RealmFormToSynchronize realmForm = new RealmFormToSynchronize();
        realmForm.setFormId(form.formId());
        realmForm.setFormType(form.formType() != null ? form.formType().name() : null);
        // Gson serializes the map by reflection and reads it back untyped, so an int value of 3
        // comes back as 3.0.
        realmForm.setFormValuesJson(form.formValues() != null ? new Gson().toJson(form.formValues()) : null);
        // A form built without a date is queued now, so the queue keeps the order of submission.
        realmForm.setCreatedAt(form.createdAt() != null ? form.createdAt() : new Date());

        return realmForm;
    }
}
