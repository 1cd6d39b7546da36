/*
 * Maps ApiQuestionChoice to and from JSON with Jackson streaming calls. parse steps through the
 * object's members and lets parseField fill content, dimension, explanation, explanationMediumId
 * and weight. serialize emits each of those that is set. Any other member name falls through
 * parseField untouched, and the loop then skips its value.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.content;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * A missing or null weight stays null.
 */
public final class ApiQuestionChoice$$JsonObjectMapper extends JsonMapper<ApiQuestionChoice> {
    @Override
    public ApiQuestionChoice parse(JsonParser jsonParser) throws IOException {
        ApiQuestionChoice instance = new ApiQuestionChoice();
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
    public void parseField(ApiQuestionChoice instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("content".equals(fieldName)) {
            instance.content = jsonParser.getValueAsString(null);
        } else if ("dimension".equals(fieldName)) {
            instance.dimension = jsonParser.getValueAsString(null);
        } else if ("explanation".equals(fieldName)) {
            instance.explanation = jsonParser.getValueAsString(null);
        } else if ("explanationMediumId".equals(fieldName)) {
            instance.explanationMediumId = jsonParser.getValueAsString(null);
        } else if ("weight".equals(fieldName)) {
            // getValueAsInt would turn a JSON null into 0, so the null token is tested first to
            // keep an absent weight apart from a zero one; a string such as "3" is converted to 3,
            // and text that is not a number gives 0.
            instance.weight = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Integer.valueOf(jsonParser.getValueAsInt());
        }
    }

    @Override
    public void serialize(ApiQuestionChoice object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.content != null) {
            jsonGenerator.writeStringField("content", object.content);
        }
        if (object.dimension != null) {
            jsonGenerator.writeStringField("dimension", object.dimension);
        }
        if (object.explanation != null) {
            jsonGenerator.writeStringField("explanation", object.explanation);
        }
        if (object.explanationMediumId != null) {
            jsonGenerator.writeStringField("explanationMediumId", object.explanationMediumId);
        }
        // Because weight is boxed, a choice parsed from {"weight":null} or with no weight is
        // written without the field, while a weight of 0 is still written as 0.
        if (object.weight != null) {
            jsonGenerator.writeNumberField("weight", object.weight);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
