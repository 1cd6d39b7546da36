/*
 * Builds a domain FormField from its network form. map hands options, the display condition, label
 * links and the validations that carry no required flag to other mappers. It takes the required
 * flag and its message out of the validation list, and fills in defaults for the name, default
 * value and fetch URI. mapFormFieldMemberValue then reads the member's current answer, whose shape
 * follows the runtime type of the decoded value: boolean, string, list of strings, list of maps or
 * single map. The two helpers below it drop anything that is not of the expected type.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.forms;

import androidx.collection.ArrayMap;
import androidx.core.util.Pair;

import com.jaldevan.balthazar.android.core.datasources.network.entities.forms.ApiFormField;
import com.jaldevan.balthazar.android.core.datasources.network.entities.forms.ApiFormFieldValidation;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiChildMapper;
import com.jaldevan.balthazar.android.core.mappers.ListMapper;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.form.FormDisplayCondition;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormFieldIconTemplate;
import com.jaldevan.balthazar.android.core.model.form.FormFieldTemplate;
import com.jaldevan.balthazar.android.core.model.form.FormFieldType;
import com.jaldevan.balthazar.android.core.model.form.FormFieldValidation;
import com.jaldevan.balthazar.android.core.model.form.values.BooleanThreeState;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueBooleanThreeStates;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueListString;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString;
import com.jaldevan.balthazar.android.core.model.form.values.select.FormFieldValueMultipleSelect;
import com.jaldevan.balthazar.android.core.model.form.values.select.FormFieldValueSingleSelect;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiFormFieldMapper implements Mapper<ApiFormField, FormField> {

    @Override
    public FormField map(ApiFormField apiFormField) {
        // A null field maps to null; every later step reads apiFormField directly.
        if (apiFormField == null) {
            return null;
        }

        //Map options
        List options = new ListMapper<>(new ApiFormFieldOptionMapper()).map(apiFormField.options);
        FormDisplayCondition displayCondition = new ApiFormFieldOptionsDisplayConditionMapper().map(apiFormField.displayIf);
        //Map validations
        List<FormFieldValidation> formFieldValidations = new ArrayList<>();
        // With no validation entry that sets a required flag, the field stays optional and its
        // message is empty.
        boolean required = false;
        String requiredMessage = "";
        List<ApiFormFieldValidation> listValidations = apiFormField.validation;
        if (listValidations != null) {
            ApiFormFieldValidationMapper validationMapper = new ApiFormFieldValidationMapper();
            for (int i = 0; i < listValidations.size(); i++) {
                ApiFormFieldValidation validation = listValidations.get(i);
                // An entry with a non-null required flag only sets required and requiredMessage
                // and is not added to formFieldValidations. If several such entries exist, the
                // last one wins: [required=true, required=false] leaves required false.
                if (validation.required != null) {
                    //Do not treat "required" within FormFieldValidation
                    required = validation.required;
                    requiredMessage = validation.message;
                } else {
                    // Entries that the validation mapper turns into null are dropped rather than
                    // kept.
                    FormFieldValidation formFieldValidation = validationMapper.map(validation);
                    if (formFieldValidation != null) {
                        formFieldValidations.add(formFieldValidation);
                    }
                }
            }
        }

        FormFieldTemplate template = FormFieldTemplate.fromApiValue(apiFormField.template);
        // The RGPD template makes the field required even when no entry says so, or when one says
        // false; requiredMessage keeps whatever the loop set.
        if (FormFieldTemplate.RGPD == template) {
            required = true;
        }

        List labelLinks = new ListMapper<>(new ApiChildMapper()).map(apiFormField.labelLinks);

        // values is decoded as a loose Object. Only a String becomes the default value; anything
        // else, such as a list, leaves it null.
        String defaultValue = null;
        if (apiFormField.values instanceof String) {
            //In any case, the received value must be a String
            defaultValue = (String) apiFormField.values;
        }

        // A missing name becomes an empty string, so FormField always gets a non-null name.
        String name = apiFormField.name != null ? apiFormField.name : "";

        FormFieldValue memberValue = mapFormFieldMemberValue(apiFormField);

        // The fetch URI is kept only when getFromAPICall is set and the URI is non-empty. For
        // example, getFromAPICall false with a URI present gives null.
        String fetchURI = apiFormField.getFromAPICall && !TextUtils.isEmpty(apiFormField.fetchURI) ? apiFormField.fetchURI : null;

        return FormField.create(FormFieldType.fromApiValue(apiFormField.type), apiFormField.label, name, required, requiredMessage,
                apiFormField.multiple, formFieldValidations, options, displayCondition,
                FormFieldTemplate.fromApiValue(apiFormField.template), apiFormField.autocomplete,
                apiFormField.randomOrder, labelLinks, defaultValue, memberValue,
                FormFieldIconTemplate.fromApiValue(apiFormField.iconTemplate),
                apiFormField.nbDisplayMax, fetchURI, apiFormField.autocompleteMinCharacters,
                apiFormField.placeholder);
    }

    /**
     * Returns null when there is no usable member value. Hidden fields fall back to value when
     * memberValue is absent.
     */
    private FormFieldValue mapFormFieldMemberValue(ApiFormField apiFormField) {
        Object memberApiValue = apiFormField.memberValue;
        if (memberApiValue == null && FormFieldType.HIDDEN.apiValue().equals(apiFormField.type)) {
            memberApiValue = apiFormField.value;
        }

        FormFieldValue memberValue = null;
        if (memberApiValue != null) {
            if (memberApiValue instanceof Boolean) {
                // A boolean only ever maps to the TRUE or FALSE state, never to the third state.
                memberValue = (boolean) memberApiValue ? FormFieldValueBooleanThreeStates.create(BooleanThreeState.TRUE) :
                        FormFieldValueBooleanThreeStates.create(BooleanThreeState.FALSE);
            } else if (memberApiValue instanceof String) {
                memberValue = FormFieldValueString.create((String) memberApiValue);
            } else if (memberApiValue instanceof List) {

                @SuppressWarnings("unchecked")
                List<Object> memberList = (List) memberApiValue;
                // The first element decides how the whole list is read. A first element that is
                // neither a String nor a Map leaves the result null.
                if (memberList.size() > 0) {
                    Object firstObject = memberList.get(0);
                    if (firstObject instanceof String) {
                        // Elements that are not strings are dropped: ["a", 3, "b"] gives ["a",
                        // "b"].
                        memberValue = FormFieldValueListString.create(mapListToStringList(memberList));
                    } else if (firstObject instanceof Map) {
                        List<String> subfieldKeyList = new ArrayList<>();
                        Map<String, List<String>> subfieldMap = new ArrayMap<>();
                        for (int i = 0; i < memberList.size(); i++) {
                            Object object = memberList.get(i);
                            // Each map yields an id and its subfield ids; elements that are not
                            // maps, or whose id is empty or not a string, are skipped.
                            // subfieldKeyList keeps the selection order and subfieldMap holds the
                            // subfields of each selection. A repeated id is listed twice, but its
                            // map entry holds the later subfields.
                            if (object instanceof Map) {
                                Pair<String, List<String>> formFieldSubfieldInfo = mapMapToSubfieldTypeValue((Map) object);
                                String subfieldId = formFieldSubfieldInfo.first;
                                if (!TextUtils.isEmpty(subfieldId)) {
                                    subfieldKeyList.add(subfieldId);
                                    subfieldMap.put(subfieldId, formFieldSubfieldInfo.second);
                                }
                            }
                        }
                        // If no element had a usable id, memberValue stays null rather than
                        // becoming an empty multiple select.
                        if (subfieldKeyList.size() > 0) {
                            memberValue = FormFieldValueMultipleSelect.create(subfieldKeyList, subfieldMap);
                        }
                    }
                } else {
                    // An empty list still produces an empty multiple select, while an absent value
                    // produces null.
                    memberValue = FormFieldValueMultipleSelect.create(new ArrayList<>(), new HashMap<>());
                }
            } else if (memberApiValue instanceof Map) {
                // A single map becomes a single select, but only when it has a non-empty string
                // id.
                Pair<String, List<String>> formFieldSubfieldInfo = mapMapToSubfieldTypeValue((Map) memberApiValue);
                String subfieldId = formFieldSubfieldInfo.first;
                if (!TextUtils.isEmpty(subfieldId)) {
                    memberValue = FormFieldValueSingleSelect.create(subfieldId, formFieldSubfieldInfo.second);
                }
            }
        }
        return memberValue;
    }

    /**
     * Copies only the String elements, in order, into a new list.
     */
    private List<String> mapListToStringList(List<Object> objectList) {
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < objectList.size(); i++) {
            Object stringObject = objectList.get(i);
            if (stringObject instanceof String) {
                stringList.add((String) stringObject);
            }
        }
        return stringList;
    }

    /**
     * Reads the id and subfieldIds entries of one decoded selection. An id that is not a string
     * gives a null first element, and a subfieldIds entry that is missing or not a list gives an
     * empty list. For example, {id: "x", subfieldIds: ["a", 1]} gives ("x", ["a"]).
     */
    private Pair<String, List<String>> mapMapToSubfieldTypeValue(Map<String, Object> rawMap) {
        Object idAsObject = rawMap.get("id");
        String id = null;
        if (idAsObject instanceof String) {
            id = (String) idAsObject;
        }

        Object subfieldIdsAsObject = rawMap.get("subfieldIds");
        List<String> ids = new ArrayList<>();
        if (subfieldIdsAsObject instanceof List) {
            ids.addAll(mapListToStringList((List) subfieldIdsAsObject));
        }

        return new Pair<>(id, ids);
    }
}
