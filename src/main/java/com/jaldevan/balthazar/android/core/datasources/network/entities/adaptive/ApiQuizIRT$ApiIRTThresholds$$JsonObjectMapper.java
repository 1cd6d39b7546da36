/*
 * Converts the high and low threshold pair between JSON and ApiQuizIRT.ApiIRTThresholds. It uses
 * the same parse loop as the quiz mapper, which calls it for the thresholds key.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ApiQuizIRT$ApiIRTThresholds$$JsonObjectMapper extends JsonMapper<ApiQuizIRT.ApiIRTThresholds> {

    @Override
    public ApiQuizIRT.ApiIRTThresholds parse(JsonParser jsonParser) throws IOException {
        ApiQuizIRT.ApiIRTThresholds result = new ApiQuizIRT.ApiIRTThresholds();

        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }

        // A non-object value returns null, which the quiz mapper stores as a null thresholds
        // field.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }

        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();

            parseField(result, fieldName, jsonParser);

            jsonParser.skipChildren();
        }

        return result;
    }

    @Override
    public void parseField(ApiQuizIRT.ApiIRTThresholds instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("high".equals(fieldName)) {
            // Values are read as double and narrowed to float. getValueAsDouble yields 0.0 for
            // null or non-numeric text, and an absent key keeps the default 0.0f.
            instance.high = (float)jsonParser.getValueAsDouble();
        } else if ("low".equals(fieldName)) {
            instance.low = (float)jsonParser.getValueAsDouble();
        }
    }

    @Override
    public void serialize(ApiQuizIRT.ApiIRTThresholds object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }


        // Both keys are always written, so {"high":0.8} parsed and serialized again comes out as
        // {"high":0.8,"low":0.0}.
        jsonGenerator.writeNumberField("high", object.high);
        jsonGenerator.writeNumberField("low", object.low);

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
