/*
 * Converts ApiAdaptiveBestNextSteps, which holds three lists named high, low and mid, to and from
 * JSON. parse steps through one JSON object and passes each field's value to parseField.
 * parseField builds a list by handing every array element to the shared ApiAdaptiveNextCategory
 * mapper. serialize writes each non-null list back as an array, in the order high, low, mid.
 * Unknown fields are skipped, and a field that is absent leaves its list untouched.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ApiChapterAdaptive$ApiAdaptiveBestNextSteps$$JsonObjectMapper extends JsonMapper<ApiChapterAdaptive.ApiAdaptiveBestNextSteps> {

    /**
     * One element mapper serves all three lists.
     */
    private static final JsonMapper<ApiAdaptiveNextCategory> NEXT_CATEGORY_MAPPER = LoganSquare.mapperFor(ApiAdaptiveNextCategory.class);

    @Override
    public ApiChapterAdaptive.ApiAdaptiveBestNextSteps parse(JsonParser jsonParser) throws IOException {
        ApiChapterAdaptive.ApiAdaptiveBestNextSteps instance = new ApiChapterAdaptive.ApiAdaptiveBestNextSteps();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A JSON null or any other non-object value gives null rather than an empty instance.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips a structured value that parseField did not read, which keeps the loop on field
            // names.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(ApiChapterAdaptive.ApiAdaptiveBestNextSteps instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("high".equals(fieldName)) {
            // Any value other than an array, JSON null included, sets the list to null. So
            // {"high": null} and {"high": 5} both give high == null, while [] gives an empty list.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<ApiAdaptiveNextCategory> list = new ArrayList<ApiAdaptiveNextCategory>();
                // Each pass advances onto the next element and hands it to the element mapper. The
                // loop stops at the closing bracket and leaves the parser there for the skip in
                // parse.
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    list.add(NEXT_CATEGORY_MAPPER.parse(jsonParser));
                }
                instance.high = list;
            } else {
                instance.high = null;
            }
        } else if ("low".equals(fieldName)) {
            // Follows the same array rule as high.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<ApiAdaptiveNextCategory> list = new ArrayList<ApiAdaptiveNextCategory>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    list.add(NEXT_CATEGORY_MAPPER.parse(jsonParser));
                }
                instance.low = list;
            } else {
                instance.low = null;
            }
        } else if ("mid".equals(fieldName)) {
            // Follows the same array rule as high.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<ApiAdaptiveNextCategory> list = new ArrayList<ApiAdaptiveNextCategory>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    list.add(NEXT_CATEGORY_MAPPER.parse(jsonParser));
                }
                instance.mid = list;
            } else {
                instance.mid = null;
            }
        }
    }

    @Override
    public void serialize(ApiChapterAdaptive.ApiAdaptiveBestNextSteps object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        List<ApiAdaptiveNextCategory> high = object.high;
        // A null list is left out entirely, while an empty list is written as [].
        if (high != null) {
            jsonGenerator.writeFieldName("high");
            jsonGenerator.writeStartArray();
            for (ApiAdaptiveNextCategory apiAdaptiveNextCategory : high) {
                // Null elements are dropped, so a list of three that holds one null is written as
                // an array of two.
                if (apiAdaptiveNextCategory != null) {
                    NEXT_CATEGORY_MAPPER.serialize(apiAdaptiveNextCategory, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        List<ApiAdaptiveNextCategory> low = object.low;
        if (low != null) {
            jsonGenerator.writeFieldName("low");
            jsonGenerator.writeStartArray();
            for (ApiAdaptiveNextCategory apiAdaptiveNextCategory : low) {
                if (apiAdaptiveNextCategory != null) {
                    NEXT_CATEGORY_MAPPER.serialize(apiAdaptiveNextCategory, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        List<ApiAdaptiveNextCategory> mid = object.mid;
        if (mid != null) {
            jsonGenerator.writeFieldName("mid");
            jsonGenerator.writeStartArray();
            for (ApiAdaptiveNextCategory apiAdaptiveNextCategory : mid) {
                if (apiAdaptiveNextCategory != null) {
                    NEXT_CATEGORY_MAPPER.serialize(apiAdaptiveNextCategory, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
