/*
 * Converts an API profiling form into the model Form. Fields of each step go through
 * ApiFormFieldMapper, and medias go through ApiMediaMapper inside a ListMapper. The display
 * condition of each hidden field goes through ApiFormFieldOptionsDisplayConditionMapper. Steps,
 * medias and hidden fields are each built into a new ArrayList.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.forms;

import com.jaldevan.balthazar.android.core.datasources.network.entities.forms.ApiForm;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiMediaMapper;
import com.jaldevan.balthazar.android.core.mappers.ListMapper;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.content.media.Media;
import com.jaldevan.balthazar.android.core.model.form.Form;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormHiddenField;
import com.jaldevan.balthazar.android.core.model.form.FormStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a profiling form with its steps, medias and hidden fields; missing lists become empty
 * and null or incomplete entries are dropped.
 */
public class ApiFormMapper implements Mapper<ApiForm, Form> {

    @Override
    public Form map(ApiForm item) {
        // A form without an id gives null, so callers must handle a form that cannot be built.
        if (item == null || item.id == null) {
            return null;
        }

        List<FormStep> steps = new ArrayList<>();
        if (item.steps != null) {
            // One field mapper is created here and reused for every field of every step.
            ApiFormFieldMapper fieldMapper = new ApiFormFieldMapper();
            for (ApiForm.ApiFormStep apiStep : item.steps) {
                // A null step is skipped, so the result can be shorter than the API list. For
                // example, [s1, null, s2] gives two steps.
                if (apiStep == null) {
                    continue;
                }
                List<FormField> fields = new ArrayList<>();
                if (apiStep.fields != null) {
                    for (int i = 0; i < apiStep.fields.size(); i++) {
                        // A field the mapper turns into null is left out, but its step is still
                        // kept, possibly with no fields.
                        FormField field = fieldMapper.map(apiStep.fields.get(i));
                        if (field != null) {
                            fields.add(field);
                        }
                    }
                }
                // The step keeps its name, title and locked flag as the API sends them.
                steps.add(FormStep.create(apiStep.name, apiStep.title, fields, apiStep.locked));
            }
        }

        List<Media> medias = new ArrayList<>();
        if (item.medias != null) {
            // Any null entries in the ListMapper output are filtered out below, so Form never
            // holds a null media.
            List<Media> mapped = new ListMapper<>(new ApiMediaMapper()).map(item.medias);
            for (Media media : mapped) {
                if (media != null) {
                    medias.add(media);
                }
            }
        }

        List<FormHiddenField> hiddenFields = new ArrayList<>();
        if (item.hiddenFields != null) {
            // One condition mapper serves all hidden fields.
            ApiFormFieldOptionsDisplayConditionMapper conditionMapper = new ApiFormFieldOptionsDisplayConditionMapper();
            for (ApiForm.ApiFormHiddenField hiddenField : item.hiddenFields) {
                // A hidden field needs a name and a value; its title and condition may be null.
                if (hiddenField != null && hiddenField.name != null && hiddenField.value != null) {
                    hiddenFields.add(FormHiddenField.create(hiddenField.name, hiddenField.title, hiddenField.value,
                            conditionMapper.map(hiddenField.displayIf)));
                }
            }
        }

        // Form name and title are passed as they are, even when null.
        return Form.create(item.id, item.name, item.title, steps, medias, hiddenFields);
    }
}
