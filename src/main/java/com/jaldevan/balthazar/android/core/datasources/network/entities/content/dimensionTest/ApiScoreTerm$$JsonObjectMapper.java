/*
 * Maps a score term between JSON and its three string fields with Jackson's streaming parser and
 * generator, as a LoganSquare JsonMapper. parse checks that the cursor sits on an object, then
 * hands each field value to parseField; serialize writes the non-null fields, either inside its
 * own braces or not.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * caseAorB is written under "case" and read from "case" or "caseAorB", as with Gson.
 */
public final class ApiScoreTerm$$JsonObjectMapper extends JsonMapper<ApiScoreTerm> {
    @Override
    public ApiScoreTerm parse(JsonParser jsonParser) throws IOException {
        ApiScoreTerm instance = new ApiScoreTerm();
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
            // Skips the rest of an object or array value that parseField left unread, such as an
            // unknown field holding {...}, so that the next token read is the next field name.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(ApiScoreTerm instance, String fieldName, JsonParser jsonParser) throws IOException {
        // If both keys appear, the later one wins: {"case":"A","caseAorB":"B"} leaves caseAorB at
        // "B", which serialize then writes back under "case".
        if ("case".equals(fieldName) || "caseAorB".equals(fieldName)) {
            instance.caseAorB = jsonParser.getValueAsString(null);
        } else if ("dimension".equals(fieldName)) {
            instance.dimension = jsonParser.getValueAsString(null);
        } else if ("sign".equals(fieldName)) {
            instance.sign = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(ApiScoreTerm object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // When false, the caller owns the enclosing braces, and these fields are added to an
        // object it has already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.caseAorB != null) {
            jsonGenerator.writeStringField("case", object.caseAorB);
        }
        if (object.dimension != null) {
            jsonGenerator.writeStringField("dimension", object.dimension);
        }
        if (object.sign != null) {
            jsonGenerator.writeStringField("sign", object.sign);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
