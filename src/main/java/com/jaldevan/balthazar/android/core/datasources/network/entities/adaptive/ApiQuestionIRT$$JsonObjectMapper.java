/*
 * Converts ApiQuestionIRT, which holds three float fields named a, b and g, to and from JSON.
 * parse reads one object and sets each known field through parseField, while serialize always
 * writes all three numbers.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ApiQuestionIRT$$JsonObjectMapper extends JsonMapper<ApiQuestionIRT> {
    @Override
    public ApiQuestionIRT parse(JsonParser jsonParser) throws IOException {
        ApiQuestionIRT instance = new ApiQuestionIRT();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A value that is not an object, such as a JSON null, is skipped and gives null.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips a nested value under an unknown or unsuitable name, so the loop keeps reading
            // field names.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(ApiQuestionIRT instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("a".equals(fieldName)) {
            // getValueAsDouble gives 0.0 for a value it cannot convert. The cast to float also
            // drops precision, so 0.1 reads back as the nearest float.
            instance.a = (float) jsonParser.getValueAsDouble();
        } else if ("b".equals(fieldName)) {
            instance.b = (float) jsonParser.getValueAsDouble();
        } else if ("g".equals(fieldName)) {
            instance.g = (float) jsonParser.getValueAsDouble();
        }
    }

    @Override
    public void serialize(ApiQuestionIRT object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Zero values are written too, because a float field cannot be null. A field missing from
        // the input therefore reads back as 0 and is written out as 0.
        jsonGenerator.writeNumberField("a", object.a);
        jsonGenerator.writeNumberField("b", object.b);
        jsonGenerator.writeNumberField("g", object.g);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
