/*
 * Converts ApiMedia.ApiMediaGroup to and from JSON through Jackson's streaming parser and
 * generator, keeping only the id and name string fields. parse checks that the value is an object,
 * then loops over its members, passing each to parseField and skipping any nested value
 * afterwards. serialize writes only the fields that are not null.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.content;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Unknown fields are skipped; a null or non-object value gives null.
 */
public final class ApiMedia$ApiMediaGroup$$JsonObjectMapper extends JsonMapper<ApiMedia.ApiMediaGroup> {
    @Override
    public ApiMedia.ApiMediaGroup parse(JsonParser jsonParser) throws IOException {
        ApiMedia.ApiMediaGroup instance = new ApiMedia.ApiMediaGroup();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            // Skipping the children of an array moves the parser to the array's end, so a caller
            // reading a list can carry on; a scalar value is left in place.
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
    public void parseField(ApiMedia.ApiMediaGroup instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("id".equals(fieldName)) {
            instance.id = jsonParser.getValueAsString(null);
        } else if ("name".equals(fieldName)) {
            instance.name = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(ApiMedia.ApiMediaGroup object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // With writeStartAndEnd false only the field pairs are written, for a caller that has
        // already opened the enclosing object.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.id != null) {
            jsonGenerator.writeStringField("id", object.id);
        }
        if (object.name != null) {
            jsonGenerator.writeStringField("name", object.name);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
