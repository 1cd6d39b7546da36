/*
 * Converts ApiAdaptiveNextSteps, which holds four lists of ApiAdaptiveNextCategory named annals,
 * essentials, toGoFurther and toReview, to and from JSON. parse reads one JSON object field by
 * field and hands each value to parseField. parseField turns an array into a list by passing every
 * element to the shared element mapper. serialize writes each list that is not null as a JSON
 * array, in the same order parseField tests the names, and leaves null lists out. Fields with
 * other names are skipped without error.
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

public final class ApiChapterAdaptive$ApiAdaptiveNextSteps$$JsonObjectMapper extends JsonMapper<ApiChapterAdaptive.ApiAdaptiveNextSteps> {

    /**
     * A single element mapper, fetched once, is reused for all four lists.
     */
    private static final JsonMapper<ApiAdaptiveNextCategory> NEXT_CATEGORY_MAPPER = LoganSquare.mapperFor(ApiAdaptiveNextCategory.class);

    @Override
    public ApiChapterAdaptive.ApiAdaptiveNextSteps parse(JsonParser jsonParser) throws IOException {
        ApiChapterAdaptive.ApiAdaptiveNextSteps instance = new ApiChapterAdaptive.ApiAdaptiveNextSteps();
        // Before reading starts the parser has no current token, so one step is taken to reach the
        // opening brace.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Input that is not an object is skipped whole and gives null, so callers must handle a
        // null result.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            // parseField reads the value, not the field name, so the parser must be advanced
            // first.
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips any object or array that parseField left unread. This covers an object given
            // for a list field: parseField sets that list to null, and the object itself is
            // skipped here.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(ApiChapterAdaptive.ApiAdaptiveNextSteps instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("annals".equals(fieldName)) {
            // Only an array fills the list. A JSON null, a string or an object sets annals to
            // null, and [] gives an empty list.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<ApiAdaptiveNextCategory> list = new ArrayList<ApiAdaptiveNextCategory>();
                // Advances onto each element in turn; the closing bracket ends the loop and stays
                // current for the skip back in parse.
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    // Whatever the element mapper returns is added as it is, null included.
                    list.add(NEXT_CATEGORY_MAPPER.parse(jsonParser));
                }
                instance.annals = list;
            } else {
                instance.annals = null;
            }
        } else if ("essentials".equals(fieldName)) {
            // Handled the same way as annals.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<ApiAdaptiveNextCategory> list = new ArrayList<ApiAdaptiveNextCategory>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    list.add(NEXT_CATEGORY_MAPPER.parse(jsonParser));
                }
                instance.essentials = list;
            } else {
                instance.essentials = null;
            }
        } else if ("toGoFurther".equals(fieldName)) {
            // Handled the same way as annals.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<ApiAdaptiveNextCategory> list = new ArrayList<ApiAdaptiveNextCategory>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    list.add(NEXT_CATEGORY_MAPPER.parse(jsonParser));
                }
                instance.toGoFurther = list;
            } else {
                instance.toGoFurther = null;
            }
        } else if ("toReview".equals(fieldName)) {
            // Handled the same way as annals.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<ApiAdaptiveNextCategory> list = new ArrayList<ApiAdaptiveNextCategory>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    list.add(NEXT_CATEGORY_MAPPER.parse(jsonParser));
                }
                instance.toReview = list;
            } else {
                instance.toReview = null;
            }
        }
    }

    @Override
    public void serialize(ApiChapterAdaptive.ApiAdaptiveNextSteps object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // Passing false writes only the fields, for a caller that has opened the object itself.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        List<ApiAdaptiveNextCategory> annals = object.annals;
        // A null list is omitted, while an empty list is written as [].
        if (annals != null) {
            jsonGenerator.writeFieldName("annals");
            jsonGenerator.writeStartArray();
            for (ApiAdaptiveNextCategory apiAdaptiveNextCategory : annals) {
                // Null elements are skipped, so the written array can be shorter than the list:
                // two entries plus a null give two elements.
                if (apiAdaptiveNextCategory != null) {
                    NEXT_CATEGORY_MAPPER.serialize(apiAdaptiveNextCategory, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        List<ApiAdaptiveNextCategory> essentials = object.essentials;
        if (essentials != null) {
            jsonGenerator.writeFieldName("essentials");
            jsonGenerator.writeStartArray();
            for (ApiAdaptiveNextCategory apiAdaptiveNextCategory : essentials) {
                if (apiAdaptiveNextCategory != null) {
                    NEXT_CATEGORY_MAPPER.serialize(apiAdaptiveNextCategory, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        List<ApiAdaptiveNextCategory> toGoFurther = object.toGoFurther;
        if (toGoFurther != null) {
            jsonGenerator.writeFieldName("toGoFurther");
            jsonGenerator.writeStartArray();
            for (ApiAdaptiveNextCategory apiAdaptiveNextCategory : toGoFurther) {
                if (apiAdaptiveNextCategory != null) {
                    NEXT_CATEGORY_MAPPER.serialize(apiAdaptiveNextCategory, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        List<ApiAdaptiveNextCategory> toReview = object.toReview;
        if (toReview != null) {
            jsonGenerator.writeFieldName("toReview");
            jsonGenerator.writeStartArray();
            for (ApiAdaptiveNextCategory apiAdaptiveNextCategory : toReview) {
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
