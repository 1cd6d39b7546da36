/*
 * Converts a network validation rule into a FormFieldValidation by compiling its pattern string
 * into a Pattern and passing the other fields through unchanged.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.forms;

import com.jaldevan.balthazar.android.core.datasources.network.entities.forms.ApiFormFieldValidation;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.form.FormFieldValidation;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

import java.util.regex.Pattern;

import timber.log.Timber;

public class ApiFormFieldValidationMapper implements Mapper<ApiFormFieldValidation, FormFieldValidation> {

    @Override
    public FormFieldValidation map(ApiFormFieldValidation apiFormFieldValidation) {
        if(apiFormFieldValidation == null) {
            return null;
        }

        Pattern control = null;
        // A null or empty pattern skips compilation and leaves control null.
        if(!TextUtils.isEmpty(apiFormFieldValidation.pattern)) {
            try {
                control = Pattern.compile(apiFormFieldValidation.pattern);
            } catch (Exception e) {
                // An invalid regex is only logged at debug level. The validation is still created,
                // just without a control pattern.
                Timber.d("Impossible to parse control: %s", apiFormFieldValidation.pattern);
            }
        }

        return FormFieldValidation.create(control, apiFormFieldValidation.min, apiFormFieldValidation.message,
                apiFormFieldValidation.nbMax, apiFormFieldValidation.required, apiFormFieldValidation.matches);
    }
}
