/*
 * Holds one form field's settings as an immutable value: its type and name, labels, the required
 * and multiple flags, choice options, a display condition, validations, templates, autocomplete
 * settings, a preset string or member value, and display limits. The constructor requires type,
 * name, template, labelLinks and iconTemplate to be non-null, checking them in that order. Every
 * other object is stored as given, nulls allowed. equals, hashCode and toString each cover all
 * twenty values in declaration order, so adding or removing a value means updating the constructor
 * and all three methods together.
 */
package com.jaldevan.balthazar.android.core.model.form;

import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;

import java.util.List;

abstract class $AutoValue_FormField extends FormField {

  private final FormFieldType type;
  private final String label;
  private final String name;
  /**
   * Primitive booleans and ints have no null case. Any value the caller passes, including 0 or a
   * negative number, is stored without a range check.
   */
  private final boolean required;
  private final String requiredErrorMessage;
  private final boolean multiple;
  /**
   * options, displayCondition and validationList may be null, unlike labelLinks, which the
   * constructor requires. Code reading options() must handle null.
   */
  private final List<FormFieldOption> options;
  private final FormDisplayCondition displayCondition;
  private final List<FormFieldValidation> validationList;
  private final FormFieldTemplate template;
  private final boolean autocomplete;
  private final boolean randomOrder;
  private final List<ContentChild> labelLinks;
  /**
   * stringValue and memberValue are separate and both nullable. Nothing here requires exactly one
   * of them to be set.
   */
  private final String stringValue;
  private final FormFieldValue memberValue;
  private final FormFieldIconTemplate iconTemplate;
  private final int nbDisplayMax;
  private final String fetchOptionsURI;
  private final int autocompleteMinCharacters;
  private final String placeholder;

  /**
   * Takes all twenty values by position in declaration order. Swapping two neighbours of the same
   * type, such as two boolean flags or the two ints, still compiles.
   */
  $AutoValue_FormField(
      FormFieldType type,
      String label,
      String name,
      boolean required,
      String requiredErrorMessage,
      boolean multiple,
      List<FormFieldOption> options,
      FormDisplayCondition displayCondition,
      List<FormFieldValidation> validationList,
      FormFieldTemplate template,
      boolean autocomplete,
      boolean randomOrder,
      List<ContentChild> labelLinks,
      String stringValue,
      FormFieldValue memberValue,
      FormFieldIconTemplate iconTemplate,
      int nbDisplayMax,
      String fetchOptionsURI,
      int autocompleteMinCharacters,
      String placeholder) {
    // type is checked before name, so a call with both null reports "Null type".
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    this.label = label;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    this.required = required;
    this.requiredErrorMessage = requiredErrorMessage;
    this.multiple = multiple;
    // The lists are stored by reference with no copy, so later changes to the caller's list show
    // through options(), equals and hashCode.
    this.options = options;
    this.displayCondition = displayCondition;
    this.validationList = validationList;
    if (template == null) {
      throw new NullPointerException("Null template");
    }
    this.template = template;
    this.autocomplete = autocomplete;
    this.randomOrder = randomOrder;
    if (labelLinks == null) {
      throw new NullPointerException("Null labelLinks");
    }
    this.labelLinks = labelLinks;
    this.stringValue = stringValue;
    this.memberValue = memberValue;
    if (iconTemplate == null) {
      throw new NullPointerException("Null iconTemplate");
    }
    this.iconTemplate = iconTemplate;
    this.nbDisplayMax = nbDisplayMax;
    this.fetchOptionsURI = fetchOptionsURI;
    this.autocompleteMinCharacters = autocompleteMinCharacters;
    this.placeholder = placeholder;
  }

  @Override
  public FormFieldType type() {
    return type;
  }

  @Override
  public String label() {
    return label;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public boolean required() {
    return required;
  }

  @Override
  public String requiredErrorMessage() {
    return requiredErrorMessage;
  }

  @Override
  public boolean multiple() {
    return multiple;
  }

  @Override
  public List<FormFieldOption> options() {
    return options;
  }

  @Override
  public FormDisplayCondition displayCondition() {
    return displayCondition;
  }

  @Override
  public List<FormFieldValidation> validationList() {
    return validationList;
  }

  @Override
  public FormFieldTemplate template() {
    return template;
  }

  @Override
  public boolean autocomplete() {
    return autocomplete;
  }

  @Override
  public boolean randomOrder() {
    return randomOrder;
  }

  @Override
  public List<ContentChild> labelLinks() {
    return labelLinks;
  }

  @Override
  public String stringValue() {
    return stringValue;
  }

  @Override
  public FormFieldValue memberValue() {
    return memberValue;
  }

  @Override
  public FormFieldIconTemplate iconTemplate() {
    return iconTemplate;
  }

  @Override
  public int nbDisplayMax() {
    return nbDisplayMax;
  }

  @Override
  public String fetchOptionsURI() {
    return fetchOptionsURI;
  }

  @Override
  public int autocompleteMinCharacters() {
    return autocompleteMinCharacters;
  }

  @Override
  public String placeholder() {
    return placeholder;
  }

  @Override
  public String toString() {
    // Prints every value, with nulls shown as "null" and nested objects through their own
    // toString. A field with options or a display condition therefore prints those in full.
    return "FormField{"
        + "type=" + type + ", "
        + "label=" + label + ", "
        + "name=" + name + ", "
        + "required=" + required + ", "
        + "requiredErrorMessage=" + requiredErrorMessage + ", "
        + "multiple=" + multiple + ", "
        + "options=" + options + ", "
        + "displayCondition=" + displayCondition + ", "
        + "validationList=" + validationList + ", "
        + "template=" + template + ", "
        + "autocomplete=" + autocomplete + ", "
        + "randomOrder=" + randomOrder + ", "
        + "labelLinks=" + labelLinks + ", "
        + "stringValue=" + stringValue + ", "
        + "memberValue=" + memberValue + ", "
        + "iconTemplate=" + iconTemplate + ", "
        + "nbDisplayMax=" + nbDisplayMax + ", "
        + "fetchOptionsURI=" + fetchOptionsURI + ", "
        + "autocompleteMinCharacters=" + autocompleteMinCharacters + ", "
        + "placeholder=" + placeholder
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof FormField) {
      FormField that = (FormField) o;
      // Compares against any FormField through its accessors and stops at the first difference.
      // Primitives use ==, required objects call equals directly, and nullable ones match when
      // both are null or when equals holds.
      return this.type.equals(that.type())
          && (this.label == null ? that.label() == null : this.label.equals(that.label()))
          && this.name.equals(that.name())
          && this.required == that.required()
          && (this.requiredErrorMessage == null ? that.requiredErrorMessage() == null : this.requiredErrorMessage.equals(that.requiredErrorMessage()))
          && this.multiple == that.multiple()
          && (this.options == null ? that.options() == null : this.options.equals(that.options()))
          && (this.displayCondition == null ? that.displayCondition() == null : this.displayCondition.equals(that.displayCondition()))
          && (this.validationList == null ? that.validationList() == null : this.validationList.equals(that.validationList()))
          && this.template.equals(that.template())
          && this.autocomplete == that.autocomplete()
          && this.randomOrder == that.randomOrder()
          && this.labelLinks.equals(that.labelLinks())
          && (this.stringValue == null ? that.stringValue() == null : this.stringValue.equals(that.stringValue()))
          && (this.memberValue == null ? that.memberValue() == null : this.memberValue.equals(that.memberValue()))
          && this.iconTemplate.equals(that.iconTemplate())
          && this.nbDisplayMax == that.nbDisplayMax()
          && (this.fetchOptionsURI == null ? that.fetchOptionsURI() == null : this.fetchOptionsURI.equals(that.fetchOptionsURI()))
          && this.autocompleteMinCharacters == that.autocompleteMinCharacters()
          && (this.placeholder == null ? that.placeholder() == null : this.placeholder.equals(that.placeholder()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each value, multiplies by 1000003 and then XORs in the value's hash.
    // After the first two steps h$ is 1000003 XOR type.hashCode(), and nullable values add 0 when
    // null.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= (label == null) ? 0 : label.hashCode();
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    // Booleans contribute 1231 for true and 1237 for false, the same values Boolean.hashCode uses.
    // Flipping required therefore changes this step's XOR by 1231 ^ 1237 = 26, which the later
    // multiplies then spread.
    h$ ^= required ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (requiredErrorMessage == null) ? 0 : requiredErrorMessage.hashCode();
    h$ *= 1000003;
    h$ ^= multiple ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (options == null) ? 0 : options.hashCode();
    h$ *= 1000003;
    h$ ^= (displayCondition == null) ? 0 : displayCondition.hashCode();
    h$ *= 1000003;
    h$ ^= (validationList == null) ? 0 : validationList.hashCode();
    h$ *= 1000003;
    h$ ^= template.hashCode();
    h$ *= 1000003;
    h$ ^= autocomplete ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= randomOrder ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= labelLinks.hashCode();
    h$ *= 1000003;
    h$ ^= (stringValue == null) ? 0 : stringValue.hashCode();
    h$ *= 1000003;
    h$ ^= (memberValue == null) ? 0 : memberValue.hashCode();
    h$ *= 1000003;
    h$ ^= iconTemplate.hashCode();
    h$ *= 1000003;
    // The ints are XORed in raw, so an nbDisplayMax of 5 flips only the bits worth 1 and 4 at this
    // step.
    h$ ^= nbDisplayMax;
    h$ *= 1000003;
    h$ ^= (fetchOptionsURI == null) ? 0 : fetchOptionsURI.hashCode();
    h$ *= 1000003;
    h$ ^= autocompleteMinCharacters;
    h$ *= 1000003;
    h$ ^= (placeholder == null) ? 0 : placeholder.hashCode();
    return h$;
  }

}
