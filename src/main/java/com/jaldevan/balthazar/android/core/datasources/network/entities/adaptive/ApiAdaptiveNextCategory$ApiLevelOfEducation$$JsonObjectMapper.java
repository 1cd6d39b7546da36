/*
 * Maps ApiLevelOfEducation to and from JSON. The key "_id" feeds the Java field id, while name and
 * value keep their names. parse returns null for any non-object value and skips unknown keys, and
 * serialize writes the two strings only when they are non-null.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ApiAdaptiveNextCategory$ApiLevelOfEducation$$JsonObjectMapper extends JsonMapper<ApiAdaptiveNextCategory.ApiLevelOfEducation> {

  @Override
  public ApiAdaptiveNextCategory.ApiLevelOfEducation parse(JsonParser jsonParser) throws IOException {
    ApiAdaptiveNextCategory.ApiLevelOfEducation instance = new ApiAdaptiveNextCategory.ApiLevelOfEducation();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ApiAdaptiveNextCategory.ApiLevelOfEducation instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("_id".equals(fieldName)) {
      // This is the only key whose JSON name differs from its field, and serialize writes it back
      // as "_id".
      instance.id = jsonParser.getValueAsString(null);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("value".equals(fieldName)) {
      // getValueAsInt returns 0 for null or a value it cannot convert. When the key is missing,
      // the field keeps its default of 0.
      instance.value = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(ApiAdaptiveNextCategory.ApiLevelOfEducation object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.id != null) {
      jsonGenerator.writeStringField("_id", object.id);
    }
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    // value is a primitive, so it is always written, even as 0. An input with no value key
    // therefore comes back with "value": 0.
    jsonGenerator.writeNumberField("value", object.value);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
