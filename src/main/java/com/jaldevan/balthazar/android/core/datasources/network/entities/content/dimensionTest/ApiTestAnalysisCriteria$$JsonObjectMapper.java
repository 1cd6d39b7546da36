/*
 * Maps an analysis criterion, a dimension name with integer bounds, between JSON and its fields
 * through Jackson's streaming API as a LoganSquare JsonMapper. parse walks the object's fields and
 * passes each value to parseField, which keeps only the three known keys.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Missing bounds stay 0; both bounds are always written.
 */
public final class ApiTestAnalysisCriteria$$JsonObjectMapper extends JsonMapper<ApiTestAnalysisCriteria> {
    @Override
    public ApiTestAnalysisCriteria parse(JsonParser jsonParser) throws IOException {
        ApiTestAnalysisCriteria instance = new ApiTestAnalysisCriteria();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            // A JSON null or a scalar gives null here, so a list of criteria may hold null
            // entries.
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
    public void parseField(ApiTestAnalysisCriteria instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("dimension".equals(fieldName)) {
            instance.dimension = jsonParser.getValueAsString(null);
        } else if ("max".equals(fieldName)) {
            // getValueAsInt coerces rather than fails: a number keeps its value, a numeric string
            // such as "7" gives 7, and a JSON null or other text gives 0.
            instance.max = jsonParser.getValueAsInt();
        } else if ("min".equals(fieldName)) {
            instance.min = jsonParser.getValueAsInt();
        }
    }

    @Override
    public void serialize(ApiTestAnalysisCriteria object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.dimension != null) {
            jsonGenerator.writeStringField("dimension", object.dimension);
        }
        // Written without a null check because an int cannot be null: {"dimension":"d","min":3}
        // comes back out as {"dimension":"d","max":0,"min":3}.
        jsonGenerator.writeNumberField("max", object.max);
        jsonGenerator.writeNumberField("min", object.min);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
