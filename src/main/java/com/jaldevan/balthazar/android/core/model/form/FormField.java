/*
 * Abstract Parcelable model of one form field, covering its type, labels, validations, options,
 * display condition and presentation settings. create turns nullable Boolean flags into false
 * before building AutoValue_FormField. Options come either from the built-in options list or from
 * a list supplied later through setFetchedOptions, and getPossibleOptions decides which one to
 * return.
 */
package com.jaldevan.balthazar.android.core.model.form;

import android.os.Parcelable;
import android.text.TextUtils;

import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;

import java.util.List;

public abstract class FormField implements Parcelable {
  public abstract FormFieldType type();
  public abstract String name();
  public abstract String label();
  public abstract boolean autocomplete();
  public abstract String fetchOptionsURI();
  public abstract boolean multiple();
  public abstract List<FormFieldValidation> validationList();
  public abstract List<FormFieldOption> options();
  public abstract FormDisplayCondition displayCondition();
  public abstract FormFieldTemplate template();
  public abstract boolean required();
  public abstract boolean randomOrder();
  public abstract List<ContentChild> labelLinks();
  public abstract String placeholder();
  public abstract FormFieldValue memberValue();
  public abstract FormFieldIconTemplate iconTemplate();
  public abstract int autocompleteMinCharacters();
  public abstract String requiredErrorMessage();
  public abstract int nbDisplayMax();
  public abstract String stringValue();

  /**
   * title is an alias for label, so both return the same string.
   */
  public String title() {
    return label();
  }

  /**
   * Returns true when fetchOptionsURI is neither null nor empty, since Android's TextUtils.isEmpty
   * treats null as empty.
   */
  public boolean isFetchApiCall() {
    return !TextUtils.isEmpty(fetchOptionsURI());
  }

  /**
   * A mutable field outside the abstract properties. It stays null until setFetchedOptions is
   * called.
   */
  private List<FormFieldOption> fetchedOptions;
  public void setFetchedOptions(List<FormFieldOption> options) {
    this.fetchedOptions = options;
  }

  /**
   * Built-in options take priority when the list is non-empty. Otherwise the fetched list is
   * returned, which can be null. For example, an empty options() list with nothing fetched yields
   * null.
   */
  public List<FormFieldOption> getPossibleOptions() {
    if (options() != null && !options().isEmpty()) {
      return options();
    }
    return fetchedOptions;
  }

  /**
   * Walks the validations in list order and returns the first non-empty matchesField. The result
   * is null when the list is null or no validation names a field.
   */
  public String getMatchesFieldValidation() {
    if (validationList() != null) {
      for (FormFieldValidation validation : validationList()) {
        if (validation.matchesField() != null && !TextUtils.isEmpty(validation.matchesField())) {
          return validation.matchesField();
        }
      }
    }
    return null;
  }

  public static FormField create(FormFieldType type, String name, String label, Boolean autocomplete, String fetchOptionsURI, Boolean multiple, List<FormFieldValidation> validationList, List<FormFieldOption> options, FormDisplayCondition displayCondition, FormFieldTemplate template, Boolean required, Boolean randomOrder, List<ContentChild> labelLinks, String placeholder, FormFieldValue memberValue, FormFieldIconTemplate iconTemplate, int autocompleteMinCharacters, String requiredErrorMessage, int nbDisplayMax, String stringValue) {
    // Each null Boolean flag becomes false, so the primitive boolean properties always get a
    // value. The int arguments and every object reference are passed through unchanged.
    return new AutoValue_FormField(
        type,
        name,
        label,
        autocomplete != null ? autocomplete : false,
        fetchOptionsURI,
        multiple != null ? multiple : false,
        options,
        displayCondition,
        validationList,
        template,
        required != null ? required : false,
        randomOrder != null ? randomOrder : false,
        labelLinks,
        placeholder,
        memberValue,
        iconTemplate,
        autocompleteMinCharacters,
        requiredErrorMessage,
        nbDisplayMax,
        stringValue
    );
  }
}
