/*
 * Converts a select-field option into the model. A non-empty iconMedia id becomes a MEDIA
 * ContentChild. displayIf goes through ApiFormFieldOptionsDisplayConditionMapper, which gives null
 * for a null condition. A sub field is rebuilt from its titled options and its validation rules.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.forms;

import com.jaldevan.balthazar.android.core.datasources.network.entities.forms.ApiFormFieldOption;
import com.jaldevan.balthazar.android.core.mappers.ListMapper;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentChildType;
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.core.model.form.FormFieldValidation;
import com.jaldevan.balthazar.android.core.model.form.FormSubField;
import com.jaldevan.balthazar.android.core.model.form.FormSubFieldOption;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts one option of a select field, with its icon, display condition and sub field; an option
 * without a title gives null.
 */
public class ApiFormFieldOptionMapper implements Mapper<ApiFormFieldOption, FormFieldOption> {

    @Override
    public FormFieldOption map(ApiFormFieldOption item) {
        if (item == null || item.title == null) {
            return null;
        }

        // An empty or null icon id gives no icon, not a ContentChild with an empty id.
        ContentChild iconMedia = TextUtils.isEmpty(item.iconMedia) ? null : new ContentChild(item.iconMedia, ContentChildType.MEDIA);

        FormSubField subField = null;
        if (item.subField != null) {
            // The sub field always gets a list of options, empty when the API sends none.
            List<FormSubFieldOption> subFieldOptions = new ArrayList<>();
            if (item.subField.options != null) {
                for (ApiFormFieldOption option : item.subField.options) {
                    // A sub option without a title is skipped. Only its title and value are kept;
                    // any icon, condition or sub field nested in it is not read.
                    if (option != null && option.title != null) {
                        subFieldOptions.add(FormSubFieldOption.create(option.title, option.value));
                    }
                }
            }
            // Missing validation becomes an empty list. For example, a sub field with two titled
            // options and no validation gives two options and zero rules.
            List<FormFieldValidation> validation = item.subField.validation != null
                    ? new ListMapper<>(new ApiFormFieldValidationMapper()).map(item.subField.validation) : new ArrayList<>();
            subField = FormSubField.create(item.subField.title, subFieldOptions, validation);
        }

        // The sub field stays null when the API sends none.
        return FormFieldOption.create(item.title, item.value, iconMedia,
                new ApiFormFieldOptionsDisplayConditionMapper().map(item.displayIf), subField);
    }
}
