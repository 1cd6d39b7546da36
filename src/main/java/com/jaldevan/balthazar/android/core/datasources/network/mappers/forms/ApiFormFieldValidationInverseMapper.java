/*
 * Converts a domain FormFieldValidation back into its network form by copying the message, pattern
 * source, minimum, maximum count, required flag and matched field onto a new
 * ApiFormFieldValidation.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.forms;

import com.jaldevan.balthazar.android.core.datasources.network.entities.forms.ApiFormFieldValidation;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.form.FormFieldValidation;

import java.util.regex.Pattern;

public class ApiFormFieldValidationInverseMapper implements Mapper<FormFieldValidation, ApiFormFieldValidation> {

    @Override
    public ApiFormFieldValidation map(FormFieldValidation formFieldValidation) {
        // A null validation maps to null.
        if(formFieldValidation == null) {
            return null;
        }

        ApiFormFieldValidation apiFormFieldValidation = new ApiFormFieldValidation();

        //Build message
        apiFormFieldValidation.message = formFieldValidation.errorMessage();

        //Build pattern
        Pattern control = formFieldValidation.control();
        // pattern is written only when a compiled control exists. Pattern.pattern() returns the
        // source regex, which ApiFormFieldValidationMapper compiles again when reading.
        if(control != null) {
            apiFormFieldValidation.pattern = control.pattern();
        }

        //Build min
        apiFormFieldValidation.min = formFieldValidation.minimumValue();

        //Build nbMax
        apiFormFieldValidation.nbMax = formFieldValidation.max();

        //Build required
        apiFormFieldValidation.required = formFieldValidation.required();
        apiFormFieldValidation.matches = formFieldValidation.matchesField();

        return apiFormFieldValidation;
    }
}
