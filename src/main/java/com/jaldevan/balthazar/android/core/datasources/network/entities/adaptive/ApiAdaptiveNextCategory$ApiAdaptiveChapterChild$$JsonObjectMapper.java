/*
 * Maps an ApiAdaptiveChapterChild to and from a JSON object with two string keys, id and title.
 * parse accepts only an object and returns null for anything else, passes each key to parseField
 * and skips unknown values; serialize writes only non-null fields.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ApiAdaptiveNextCategory$ApiAdaptiveChapterChild$$JsonObjectMapper extends JsonMapper<ApiAdaptiveNextCategory.ApiAdaptiveChapterChild> {

  @Override
  public ApiAdaptiveNextCategory.ApiAdaptiveChapterChild parse(JsonParser jsonParser) throws IOException {
    ApiAdaptiveNextCategory.ApiAdaptiveChapterChild instance = new ApiAdaptiveNextCategory.ApiAdaptiveChapterChild();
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
  public void parseField(ApiAdaptiveNextCategory.ApiAdaptiveChapterChild instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      // getValueAsString(null) stores null for JSON null and converts a number to text, so "id": 7
      // becomes "7".
      instance.id = jsonParser.getValueAsString(null);
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(ApiAdaptiveNextCategory.ApiAdaptiveChapterChild object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out, so a child whose fields are both null is written as {} when
    // writeStartAndEnd is true.
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    if (object.title != null) {
      jsonGenerator.writeStringField("title", object.title);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
