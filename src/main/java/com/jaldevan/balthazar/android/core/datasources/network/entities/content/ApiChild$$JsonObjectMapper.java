/*
 * Reads and writes the JSON of ApiChild with the Jackson streaming API. parse walks the object's
 * members and hands each value to parseField, which fills only id and type. serialize writes those
 * two fields back. parseField reads just the current value token and never moves the parser; the
 * loop in parse does all the stepping.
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
public final class ApiChild$$JsonObjectMapper extends JsonMapper<ApiChild> {
    @Override
    public ApiChild parse(JsonParser jsonParser) throws IOException {
        ApiChild instance = new ApiChild();
        // A fresh parser has no current token yet, so it is moved to the first one; a parser
        // already positioned by an enclosing mapper is left where it is.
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
            // When the value is an object or array, skipChildren moves past its end so the next
            // nextToken lands on a field name; in {"id":"a","x":[1,2],"type":"t"} the array under
            // x is skipped whole.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(ApiChild instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("id".equals(fieldName)) {
            instance.id = jsonParser.getValueAsString(null);
        } else if ("type".equals(fieldName)) {
            instance.type = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(ApiChild object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.id != null) {
            jsonGenerator.writeStringField("id", object.id);
        }
        if (object.type != null) {
            jsonGenerator.writeStringField("type", object.type);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
