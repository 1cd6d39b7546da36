/*
 * Converts ApiMedia to and from JSON with Jackson's streaming API, following LoganSquare's
 * JsonMapper contract. parse walks one object and routes each value through parseField by key,
 * handing group to the nested ApiMediaGroup mapper. serialize writes the keys back in the same
 * alphabetical order. It leaves out nullable fields that are null but always writes the two
 * primitive booleans.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.content;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ApiMedia$$JsonObjectMapper extends JsonMapper<ApiMedia> {
    /**
     * Resolved once at class load and shared by parsing and serializing of the group field.
     */
    private static final JsonMapper<ApiMedia.ApiMediaGroup> apiMediaGroupMapper = LoganSquare.mapperFor(ApiMedia.ApiMediaGroup.class);

    @Override
    public ApiMedia parse(JsonParser jsonParser) throws IOException {
        ApiMedia result = new ApiMedia();

        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }

        // JSON null or any other non-object value is skipped and returns null, so a caller can get
        // null instead of an empty ApiMedia.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }

        // Keys are matched in whatever order they arrive. Unknown keys with object or array values
        // are skipped by skipChildren, and unknown scalar values are passed over.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();

            parseField(result, fieldName, jsonParser);

            jsonParser.skipChildren();
        }

        return result;
    }

    @Override
    public void parseField(ApiMedia instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("appThumbnailUrl".equals(fieldName)) {
            // getValueAsString(null) returns null for JSON null, an object or an array, and the
            // text form for numbers and booleans.
            instance.appThumbnailUrl = jsonParser.getValueAsString(null);
        } else if ("doNotForceColorization".equals(fieldName)) {
            // The target is primitive, so null or unconvertible values become false. Numbers
            // convert by being non-zero, so 1 gives true.
            instance.doNotForceColorization = jsonParser.getValueAsBoolean();
        } else if ("forceSync".equals(fieldName)) {
            // Boxed, so JSON null stays null, unlike onDemand and doNotForceColorization, which
            // turn it into false.
            instance.forceSync = (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : jsonParser.getValueAsBoolean();
        } else if ("group".equals(fieldName)) {
            instance.group = apiMediaGroupMapper.parse(jsonParser);
        } else if ("id".equals(fieldName)) {
            instance.id = jsonParser.getValueAsString(null);
        } else if ("mime".equals(fieldName)) {
            instance.mime = jsonParser.getValueAsString(null);
        } else if ("onDemand".equals(fieldName)) {
            instance.onDemand = jsonParser.getValueAsBoolean();
        } else if ("title".equals(fieldName)) {
            instance.title = jsonParser.getValueAsString(null);
        } else if ("type".equals(fieldName)) {
            instance.type = jsonParser.getValueAsString(null);
        } else if ("url".equals(fieldName)) {
            instance.url = jsonParser.getValueAsString(null);
        } else if ("urlCompressed".equals(fieldName)) {
            instance.urlCompressed = jsonParser.getValueAsString(null);
        } else if ("urlCompressedFallback".equals(fieldName)) {
            instance.urlCompressedFallback = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(ApiMedia object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }


        if (object.appThumbnailUrl != null) {
            jsonGenerator.writeStringField("appThumbnailUrl", object.appThumbnailUrl);
        }
        // The primitive booleans are always written. A media parsed from {"onDemand":1} serializes
        // with doNotForceColorization false and onDemand true, and forceSync is left out.
        jsonGenerator.writeBooleanField("doNotForceColorization", object.doNotForceColorization);
        if (object.forceSync != null) {
            jsonGenerator.writeBooleanField("forceSync", object.forceSync);
        }

        // The nested mapper is asked to write its own braces because only the field name has been
        // emitted so far.
        if (object.group != null) {
            jsonGenerator.writeFieldName("group");
            apiMediaGroupMapper.serialize(object.group, jsonGenerator, true);
        }

        if (object.id != null) {
            jsonGenerator.writeStringField("id", object.id);
        }
        if (object.mime != null) {
            jsonGenerator.writeStringField("mime", object.mime);
        }
        jsonGenerator.writeBooleanField("onDemand", object.onDemand);
        if (object.title != null) {
            jsonGenerator.writeStringField("title", object.title);
        }
        if (object.type != null) {
            jsonGenerator.writeStringField("type", object.type);
        }
        if (object.url != null) {
            jsonGenerator.writeStringField("url", object.url);
        }
        if (object.urlCompressed != null) {
            jsonGenerator.writeStringField("urlCompressed", object.urlCompressed);
        }
        if (object.urlCompressedFallback != null) {
            jsonGenerator.writeStringField("urlCompressedFallback", object.urlCompressedFallback);
        }

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
