/*
 * Drives a BalthazarFormView inside a Robolectric activity. Each test builds its fields from
 * compact JSON through Gson and the API field mapper, acts on the rendered child views, and then
 * checks three things: the validity last reported to the listener, the error texts on screen and,
 * for a select with sub-fields, the payload built for the web service. show() must run first in
 * each test, because it creates the activity and the form and installs the listener that writes
 * the shared valid field. field() and text() then find children by the FormField stored as each
 * child's tag.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.network.entities.forms.ApiFormField;
import com.jaldevan.balthazar.android.core.datasources.network.entities.forms.ApiPostFormSelectWithSubFields;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.forms.ApiFormFieldMapper;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.utils.FormUtils;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.subfield.BalthazarFormSubFieldDialogFragment;
import com.jaldevan.balthazar.android.core.mappers.ListMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Forms of jobs 5-7, 23, 33: validity and errors follow the required, e-mail, password, confirmation and sub-field rules. */
@RunWith(RobolectricTestRunner.class)
public class BalthazarFormViewTest {

    private AppCompatActivity activity;
    private BalthazarFormView form;
    /**
     * Last value passed to onFormValidityChanged, and null until the form reports once. It is a
     * Boolean rather than a boolean, so assertEquals(Boolean.FALSE, valid) fails when no report
     * arrived at all instead of passing on a default false.
     */
    private Boolean valid;

    @Test
    public void textFieldRulesDecideValidityAndShowTheirErrors() throws Exception {
        // Gson reads this unquoted and single-quoted JSON in its lenient mode. Quotes are only
        // needed where a value holds a space or a hyphen, as in 'E-mail' or 'Mot de passe'.
        show("[{name:firstname,label:Prénom,type:text,validation:[{required:true,message:'Prénom requis'}]},"
                + "{name:identifier,label:'E-mail',type:email,validation:[{required:true,message:'E-mail requis'}]},"
                + "{name:confirmIdentifier,label:Confirmation,type:email,validation:[{matches:identifier,message:'Les e-mails diffèrent'}]},"
                + "{name:password,label:'Mot de passe',type:password,validation:[{required:true,message:'Mot de passe requis'}]},"
                + "{name:cgu,label:CGU,type:boolean,validation:[{required:true,message:'Acceptation requise'}]}]");
        // A freshly shown form whose required fields are empty must already be reported invalid.
        assertEquals(Boolean.FALSE, valid);
        EditText firstname = text("firstname");
        // Focusing firstname and then moving focus to identifier is the step that must bring up
        // the required-firstname message.
        firstname.requestFocus();
        text("identifier").requestFocus();
        assertTrue(AppDriver.visibleTexts(activity).contains("Prénom requis"));

        firstname.setText("Léa");
        text("identifier").setText("lea@example");
        text("confirmIdentifier").setText("lea@example.org");
        text("password").setText("   ");
        field("cgu").findViewById(R.id.form_field_checkbox_checkbox).performClick();
        assertFalse(AppDriver.visibleTexts(activity).contains("Prénom requis"));
        assertEquals(Boolean.FALSE, valid);
        text("password").setText("secret-123");
        // From here on, each assertion isolates one remaining rule. First the e-mail has no
        // dot-domain, then the confirmation differs, and only when both are fixed does the form
        // turn valid.
        assertEquals("e-mail without a domain", Boolean.FALSE, valid);
        text("identifier").setText("lea@example.com");
        assertEquals("confirmation differs", Boolean.FALSE, valid);
        assertTrue(AppDriver.visibleTexts(activity).contains("Les e-mails diffèrent"));
        text("confirmIdentifier").setText("lea@example.com");
        assertEquals(Boolean.TRUE, valid);
        AppDriver.settle();
        // A second click on the same checkbox unticks it, which must flip validity back to false.
        field("cgu").findViewById(R.id.form_field_checkbox_checkbox).performClick();
        assertEquals("terms untoggled", Boolean.FALSE, valid);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void requiredSelectWithSubFieldsKeepsTheSubChoicesForTheServer() throws Exception {
        // One required multiple select that takes at most two choices. The health option carries a
        // required sub-field with the options nurse and doctor, while law has no sub-field.
        List<FormField> fields = show("[{name:wishedDomain,label:Domaines,type:select,multiple:true,template:withSubfields,"
                + "validation:[{required:true,message:'Choix requis'},{nbMax:2,message:'Deux au plus'}],options:["
                + "{title:Santé,value:health,subField:{title:Spécialité,validation:[{required:true}],options:[{title:Infirmier,value:nurse},{title:Médecin,value:doctor}]}},"
                + "{title:Droit,value:law}]}]");
        assertEquals(Boolean.FALSE, valid);
        // Each option view is found by its value, which serves as the view tag.
        View health = field("wishedDomain").findViewWithTag("health");
        health.performClick();
        AppDriver.settle();
        // Clicking an option that has a sub-field opens a dialog fragment under
        // BalthazarFormSubFieldDialogFragment.TAG. Its validate button must stay disabled until
        // the required sub-field has a choice.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BalthazarFormSubFieldDialogFragment.TAG);
        View validate = dialog.requireView().findViewById(R.id.form_subfield_validate_button);
        assertFalse(validate.isEnabled());
        RecyclerView options = dialog.requireView().findViewById(R.id.form_subfield_options_recyclerview);
        // Measuring and laying the list out by hand gives it child views to click. Child 1 is the
        // second sub-option, doctor, which is the id asserted in the payload below.
        options.measure(0, 0);
        options.layout(0, 0, 1000, 1000);
        options.getChildAt(1).performClick();
        assertTrue(validate.isEnabled());
        validate.performClick();
        AppDriver.settle();
        assertEquals(Boolean.TRUE, valid);

        // convertFormStepValuesForWs turns the form values into the request map. For this
        // template, the entry is a list of objects that pair the chosen option id with its
        // sub-choice ids.
        Map<String, Object> payload = FormUtils.convertFormStepValuesForWs(fields, form.getValues());
        ApiPostFormSelectWithSubFields sent = ((List<ApiPostFormSelectWithSubFields>) payload.get("wishedDomain")).get(0);
        assertEquals("health", sent.id);
        assertEquals(Arrays.asList("doctor"), sent.subfieldIds);

        // Clicking health again deselects it and leaves the required select empty.
        health.performClick();
        assertEquals("nothing chosen any more", Boolean.FALSE, valid);
    }

    @Test
    public void aFieldThatAppearsIsShownRightAfterTheShownFieldBeforeIt() throws Exception {
        // school and degree are hidden until level holds their condition value, so at first only
        // level and city are rendered as children.
        show("[{name:school,label:École,type:text,displayIf:{criteriaName:level,conditionValues:[college]}},"
                + "{name:level,label:Niveau,type:text},"
                + "{name:degree,label:Diplôme,type:text,displayIf:{criteriaName:level,conditionValues:[licence]}},"
                + "{name:city,label:Ville,type:text}]");
        assertEquals(2, form.getChildCount());
        // Typing licence reveals degree. The test expects it at index 1, directly after level,
        // rather than appended after city.
        text("level").setText("licence");
        assertEquals(3, form.getChildCount());
        assertEquals("degree", ((FormField) form.getChildAt(1).getTag()).name());
    }

    /**
     * Builds a new activity and form on every call, so no field or state carries over between
     * tests. The listener is set before setFormFieldList, so the validity reported once the fields
     * are set reaches valid.
     */
    private List<FormField> show(String json) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        form = new BalthazarFormView(activity);
        activity.setContentView(form);
        form.setBalthazarFormListener(new BalthazarFormView.BalthazarFormListener() {
            @Override
            public void onFormValidityChanged(boolean isFormValid) {
                valid = isFormValid;
            }

            @Override
            public void onSingleChoiceSelectClicked(FormField formField, FormFieldValue value, boolean goingToNextPage) {
            }

            @Override
            public void onSchoolContactAcceptanceChanged(Boolean isAccepted, boolean isCurrentDegreeCollege) {
            }

            @Override
            public void returnToPreviousStepAfterFetchError(FormField formField) {
            }
        });
        List<ApiFormField> api = new Gson().fromJson(json, new TypeToken<List<ApiFormField>>() { }.getType());
        List<FormField> fields = new ListMapper<>(new ApiFormFieldMapper()).map(api);
        form.setFormFieldList(fields, new ArrayList<>());
        return fields;
    }

    /**
     * Searches the form's direct children in order. A hidden field is not a child, so asking for
     * one fails the test with an AssertionError, as does an unknown name.
     */
    private View field(String name) {
        for (int i = 0; i < form.getChildCount(); i++) {
            if (name.equals(((FormField) form.getChildAt(i).getTag()).name())) {
                return form.getChildAt(i);
            }
        }
        throw new AssertionError("no field " + name);
    }

    private EditText text(String name) {
        return AppDriver.editText(field(name));
    }
}
