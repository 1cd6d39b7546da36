/*
 * Converts quiz IRT data between JSON and ApiQuizIRT with Jackson's streaming parser and
 * generator, following LoganSquare's JsonMapper contract. parse walks the top-level object and
 * passes each value to parseField. parseField builds the string-to-integer map itself and hands
 * thresholds to the shared nested mapper. serialize writes the same two keys back and leaves out
 * any that are null. parse needs the parser to be either before the first token or on the opening
 * brace.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class ApiQuizIRT$$JsonObjectMapper extends JsonMapper<ApiQuizIRT> {
    /**
     * Looked up once when the class loads, then reused by parseField and serialize for the nested
     * thresholds object.
     */
    private static final JsonMapper<ApiQuizIRT.ApiIRTThresholds> apiIRTThresholdsMapper = LoganSquare.mapperFor(ApiQuizIRT.ApiIRTThresholds.class);

    @Override
    public ApiQuizIRT parse(JsonParser jsonParser) throws IOException {
        ApiQuizIRT result = new ApiQuizIRT();

        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }

        // Any non-object value, such as JSON null or an array, is skipped whole and returns null
        // rather than an empty instance.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }

        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();

            parseField(result, fieldName, jsonParser);

            // Skips the value of an unrecognized object or array field. After a handled nested
            // object the parser already sits on its closing brace, so nothing is skipped there.
            jsonParser.skipChildren();
        }

        return result;
    }

    @Override
    public void parseField(ApiQuizIRT instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("midResponsesArray".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
                Map<java.lang.String, java.lang.Integer> collection = new HashMap<java.lang.String, java.lang.Integer>();
                // Each pass reads a key and then its value, so {"q1":3,"q2":null} becomes q1=3 and
                // q2=null. getValueAsInt falls back to 0 for values it cannot convert.
                while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                    // key
                    String key = jsonParser.getText();

                    // value
                    jsonParser.nextToken();
                    if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
                        collection.put(key, null);
                    } else {
                        collection.put(key, jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getValueAsInt());
                    }
                }
                instance.midResponsesArray = collection;
            } else {
                // A non-object value, including JSON null or an array, sets the map to null. The
                // caller's skipChildren then steps over an array's contents.
                instance.midResponsesArray = null;
            }
        } else if ("thresholds".equals(fieldName)) {
            instance.thresholds = apiIRTThresholdsMapper.parse(jsonParser);
        }
    }

    @Override
    public void serialize(ApiQuizIRT object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }


        // Entries are written in the map's iteration order. After parse that is HashMap order, not
        // the input order.
        Map<java.lang.String, java.lang.Integer> lmidResponsesArray = object.midResponsesArray;
        if (lmidResponsesArray != null) {
            jsonGenerator.writeFieldName("midResponsesArray");
            jsonGenerator.writeStartObject();

            for (Map.Entry<java.lang.String, java.lang.Integer> entry : lmidResponsesArray.entrySet()) {
                jsonGenerator.writeFieldName(entry.getKey().toString());

            // A null entry is written as JSON null, so every field name is followed by a value.
            if (entry.getValue() != null) {
                jsonGenerator.writeNumber(entry.getValue().intValue());
            } else {
                jsonGenerator.writeNull();
            }
            }

            jsonGenerator.writeEndObject();
        }

        if (object.thresholds != null) {
            jsonGenerator.writeFieldName("thresholds");
            apiIRTThresholdsMapper.serialize(object.thresholds, jsonGenerator, true);
        }

        // When writeStartAndEnd is false, the caller owns the braces and can embed these fields in
        // an object it has already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
