/*
 * Maps a campus id and name between JSON and objects with Jackson's streaming API as a LoganSquare
 * JsonMapper. parse steps through one object's fields and passes each value to parseField;
 * serialize writes back only the non-null fields.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Unknown fields are skipped; a null or non-object value gives null.
 */
public final class ApiCampus$$JsonObjectMapper extends JsonMapper<ApiCampus> {
    @Override
    public ApiCampus parse(JsonParser jsonParser) throws IOException {
        ApiCampus instance = new ApiCampus();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            // Moves from the field name to its value, since parseField expects the cursor on the
            // value, not on the name.
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Does nothing after a scalar; after an object or array it jumps to the matching end,
            // so {"extra":{"id":"x"}} never sets id.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(ApiCampus instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("id".equals(fieldName)) {
            instance.id = jsonParser.getValueAsString(null);
        } else if ("name".equals(fieldName)) {
            instance.name = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(ApiCampus object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // A false flag lets a caller write these fields inside an object it opened itself.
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
