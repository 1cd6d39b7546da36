/*
 * Maps a sphere, a name with a list of score terms, between JSON and objects with Jackson's
 * streaming API as a LoganSquare JsonMapper. Score terms are read and written by the score-term
 * mapper held in a static field, so the "case"/"caseAorB" key handling lives there. parse walks
 * the object's fields; serialize writes the name and the term list when they are non-null.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A null or non-array "scoreTerms" replaces the default empty list with null.
 */
public final class ApiTestsSphere$$JsonObjectMapper extends JsonMapper<ApiTestsSphere> {
    private static final JsonMapper<ApiScoreTerm> apiScoreTermMapper = LoganSquare.mapperFor(ApiScoreTerm.class);

    @Override
    public ApiTestsSphere parse(JsonParser jsonParser) throws IOException {
        ApiTestsSphere instance = new ApiTestsSphere();
        if (jsonParser.getCurrentToken() == null) {
            // On a fresh parser no token has been read yet, so the first one is fetched before the
            // object check.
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
            // This is also what keeps a non-array "scoreTerms", such as an object, from being read
            // as fields of the sphere: parseField leaves it in place and this call skips its body.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(ApiTestsSphere instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("name".equals(fieldName)) {
            instance.name = jsonParser.getValueAsString(null);
        } else if ("scoreTerms".equals(fieldName)) {
            if (jsonParser.getCurrentToken() != JsonToken.START_ARRAY) {
                instance.scoreTerms = null;
                return;
            }
            List<ApiScoreTerm> list = new ArrayList<ApiScoreTerm>();
            while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                // A non-object element is added as null, and serialize later drops nulls, so
                // [{"sign":"+"},"x"] reads as two entries and is written back as one.
                list.add(apiScoreTermMapper.parse(jsonParser));
            }
            instance.scoreTerms = list;
        }
    }

    @Override
    public void serialize(ApiTestsSphere object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.name != null) {
            jsonGenerator.writeStringField("name", object.name);
        }
        List<ApiScoreTerm> list = object.scoreTerms;
        // An empty list still writes "scoreTerms":[]; only a null list omits the key.
        if (list != null) {
            jsonGenerator.writeFieldName("scoreTerms");
            jsonGenerator.writeStartArray();
            for (ApiScoreTerm element : list) {
                if (element != null) {
                    apiScoreTermMapper.serialize(element, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
