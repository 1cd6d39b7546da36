/*
 * Converts ApiChapterAdaptive to and from JSON with Jackson's streaming parser and generator under
 * LoganSquare. parse walks one JSON object and passes each field to parseField, which hands nested
 * objects to the mappers held in the static fields and reads "chapter" as text. serialize writes
 * the four fields back in a fixed order and leaves out any that are null.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ApiChapterAdaptive$$JsonObjectMapper extends JsonMapper<ApiChapterAdaptive> {

    /**
     * Mappers for the nested types are looked up once, when the class loads, and shared by every
     * call.
     */
    private static final JsonMapper<ApiChapterAdaptive.ApiAdaptiveNextSteps> NEXT_STEPS_MAPPER = LoganSquare.mapperFor(ApiChapterAdaptive.ApiAdaptiveNextSteps.class);
    private static final JsonMapper<ApiAdaptiveNextCategory> NEXT_CATEGORY_MAPPER = LoganSquare.mapperFor(ApiAdaptiveNextCategory.class);
    private static final JsonMapper<ApiChapterAdaptive.ApiAdaptiveBestNextSteps> BEST_NEXT_STEPS_MAPPER = LoganSquare.mapperFor(ApiChapterAdaptive.ApiAdaptiveBestNextSteps.class);

    @Override
    public ApiChapterAdaptive parse(JsonParser jsonParser) throws IOException {
        ApiChapterAdaptive instance = new ApiChapterAdaptive();
        // A fresh parser has no current token yet, so it is advanced once before the object check.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Any value that is not an object, such as a JSON null or an array, is skipped whole and
        // yields null instead of an empty instance.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            // Moves from the field name onto its value, which is where parseField expects the
            // parser to stand.
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips the whole object or array of a field that parseField ignores, so the loop
            // resumes at the next field name.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(ApiChapterAdaptive instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("bestEssential".equals(fieldName)) {
            instance.bestEssential = NEXT_CATEGORY_MAPPER.parse(jsonParser);
        } else if ("bestNextSteps".equals(fieldName)) {
            instance.bestNextSteps = BEST_NEXT_STEPS_MAPPER.parse(jsonParser);
        } else if ("chapter".equals(fieldName)) {
            // A JSON null or a nested structure leaves chapter null; numbers and booleans come
            // through as their text.
            instance.chapter = jsonParser.getValueAsString(null);
        } else if ("nextSteps".equals(fieldName)) {
            instance.nextSteps = NEXT_STEPS_MAPPER.parse(jsonParser);
        }
    }

    @Override
    public void serialize(ApiChapterAdaptive object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // Passing false lets a caller write these fields into an object it has already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.bestEssential != null) {
            jsonGenerator.writeFieldName("bestEssential");
            // Nested values are written with true so that each one gets its own braces.
            NEXT_CATEGORY_MAPPER.serialize(object.bestEssential, jsonGenerator, true);
        }
        if (object.bestNextSteps != null) {
            jsonGenerator.writeFieldName("bestNextSteps");
            BEST_NEXT_STEPS_MAPPER.serialize(object.bestNextSteps, jsonGenerator, true);
        }
        if (object.chapter != null) {
            jsonGenerator.writeStringField("chapter", object.chapter);
        }
        if (object.nextSteps != null) {
            jsonGenerator.writeFieldName("nextSteps");
            NEXT_STEPS_MAPPER.serialize(object.nextSteps, jsonGenerator, true);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
