/*
 * Converts ApiDimension to and from JSON using Jackson's streaming parser and generator. parse
 * checks for an object and passes each member to parseField, which sets id, max, min and name;
 * serialize writes them back. max and min are primitive ints, so unlike the string fields they
 * have no null state to leave out.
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
public final class ApiDimension$$JsonObjectMapper extends JsonMapper<ApiDimension> {
    @Override
    public ApiDimension parse(JsonParser jsonParser) throws IOException {
        ApiDimension instance = new ApiDimension();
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
    public void parseField(ApiDimension instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("id".equals(fieldName)) {
            instance.id = jsonParser.getValueAsString(null);
        } else if ("max".equals(fieldName)) {
            // getValueAsInt yields 0 for a JSON null or non-numeric text, so {"max":null,"min":2}
            // parses to max 0 and min 2, the same as leaving max out.
            instance.max = jsonParser.getValueAsInt();
        } else if ("min".equals(fieldName)) {
            instance.min = jsonParser.getValueAsInt();
        } else if ("name".equals(fieldName)) {
            instance.name = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(ApiDimension object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.id != null) {
            jsonGenerator.writeStringField("id", object.id);
        }
        // Written with no null check, so a dimension parsed from {"id":"d"} comes back as
        // {"id":"d","max":0,"min":0}.
        jsonGenerator.writeNumberField("max", object.max);
        jsonGenerator.writeNumberField("min", object.min);
        if (object.name != null) {
            jsonGenerator.writeStringField("name", object.name);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
