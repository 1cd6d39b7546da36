/*
 * Maps ApiSimilarityScore, which holds only primitive numbers, to and from a JSON object with the
 * keys top, total and value. parse accepts only an object and returns null otherwise, and
 * serialize always writes all three keys.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ApiAdaptiveNextCategory$ApiSimilarityScore$$JsonObjectMapper extends JsonMapper<ApiAdaptiveNextCategory.ApiSimilarityScore> {

  @Override
  public ApiAdaptiveNextCategory.ApiSimilarityScore parse(JsonParser jsonParser) throws IOException {
    ApiAdaptiveNextCategory.ApiSimilarityScore instance = new ApiAdaptiveNextCategory.ApiSimilarityScore();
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
  public void parseField(ApiAdaptiveNextCategory.ApiSimilarityScore instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("top".equals(fieldName)) {
      // A missing key leaves the field at 0 or 0.0, and getValueAsInt gives 0 for a value it
      // cannot convert. A fractional number such as 3.7 is truncated to 3.
      instance.top = jsonParser.getValueAsInt();
    } else if ("total".equals(fieldName)) {
      instance.total = jsonParser.getValueAsInt();
    } else if ("value".equals(fieldName)) {
      instance.value = jsonParser.getValueAsDouble();
    }
  }

  @Override
  public void serialize(ApiAdaptiveNextCategory.ApiSimilarityScore object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Primitives cannot be null, so nothing is omitted here. An empty input object round-trips as
    // {"top":0,"total":0,"value":0.0}.
    jsonGenerator.writeNumberField("top", object.top);
    jsonGenerator.writeNumberField("total", object.total);
    jsonGenerator.writeNumberField("value", object.value);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
