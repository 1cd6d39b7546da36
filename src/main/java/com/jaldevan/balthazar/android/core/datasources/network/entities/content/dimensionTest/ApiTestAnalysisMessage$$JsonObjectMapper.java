/*
 * Maps an analysis message, made of text fields plus a list of criteria, between JSON and objects
 * with Jackson's streaming API as a LoganSquare JsonMapper. Each criteria element is handed to the
 * shared criteria mapper, both when reading and when writing, so this class only deals with the
 * message's own keys and the array around them. parse walks the fields of one object; serialize
 * writes the non-null fields in key order and skips null list entries.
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
 * A null or non-array "criteria" replaces the default empty list with null.
 */
public final class ApiTestAnalysisMessage$$JsonObjectMapper extends JsonMapper<ApiTestAnalysisMessage> {
    /**
     * Looked up once from LoganSquare and reused for every criterion read or written.
     */
    private static final JsonMapper<ApiTestAnalysisCriteria> apiTestAnalysisCriteriaMapper = LoganSquare.mapperFor(ApiTestAnalysisCriteria.class);

    @Override
    public ApiTestAnalysisMessage parse(JsonParser jsonParser) throws IOException {
        ApiTestAnalysisMessage instance = new ApiTestAnalysisMessage();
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
            // When "criteria" was not an array, parseField returns with the cursor still on the
            // value; for an object, this call skips its whole body.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(ApiTestAnalysisMessage instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("comment".equals(fieldName)) {
            instance.comment = jsonParser.getValueAsString(null);
        } else if ("criteria".equals(fieldName)) {
            if (jsonParser.getCurrentToken() != JsonToken.START_ARRAY) {
                instance.criteria = null;
                return;
            }
            List<ApiTestAnalysisCriteria> list = new ArrayList<ApiTestAnalysisCriteria>();
            // Each element starts with the cursor on its first token, and the element mapper
            // leaves it on that element's last token, so nextToken moves to the next element or to
            // END_ARRAY.
            while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                // Non-object elements come back as null and are kept: [{"dimension":"x"},null,3]
                // gives a list of three entries, two of them null.
                list.add(apiTestAnalysisCriteriaMapper.parse(jsonParser));
            }
            instance.criteria = list;
        } else if ("icon".equals(fieldName)) {
            instance.icon = jsonParser.getValueAsString(null);
        } else if ("title".equals(fieldName)) {
            instance.title = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(ApiTestAnalysisMessage object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.comment != null) {
            jsonGenerator.writeStringField("comment", object.comment);
        }
        List<ApiTestAnalysisCriteria> list = object.criteria;
        if (list != null) {
            jsonGenerator.writeFieldName("criteria");
            jsonGenerator.writeStartArray();
            for (ApiTestAnalysisCriteria element : list) {
                // Null entries are dropped, so that three-entry list is written back as a
                // one-element array.
                if (element != null) {
                    apiTestAnalysisCriteriaMapper.serialize(element, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (object.icon != null) {
            jsonGenerator.writeStringField("icon", object.icon);
        }
        if (object.title != null) {
            jsonGenerator.writeStringField("title", object.title);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
