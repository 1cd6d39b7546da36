package com.jaldevan.balthazar.android.core.datasources.network.mappers.forms;

import com.jaldevan.balthazar.android.core.datasources.network.entities.forms.ApiFormFieldOptionDisplayCondition;
import com.jaldevan.balthazar.android.core.mappers.ListMapper;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.form.ConditionOperator;
import com.jaldevan.balthazar.android.core.model.form.FormDisplayCondition;

/**
 * Converts a display condition: nested conditions when there are some, else the values of the
 * criteria field. The operator is "and" unless the API says "or".
 */
public class ApiFormFieldOptionsDisplayConditionMapper implements Mapper<ApiFormFieldOptionDisplayCondition, FormDisplayCondition> {

    @Override
    public FormDisplayCondition map(ApiFormFieldOptionDisplayCondition item) {
        if (item == null) {
            return null;
        }

        ConditionOperator operator = "or".equalsIgnoreCase(item.operator) ? ConditionOperator.OR : ConditionOperator.AND;
        if (item.conditions != null && !item.conditions.isEmpty()) {
            return FormDisplayCondition.create(operator, new ListMapper<>(this).map(item.conditions));
        }
        return FormDisplayCondition.create(operator, item.criteriaName, item.conditionValues);
    }
}
