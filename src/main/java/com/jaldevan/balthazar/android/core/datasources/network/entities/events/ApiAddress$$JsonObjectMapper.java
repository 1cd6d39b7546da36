/*
 * Maps a postal address of five string fields between JSON and objects with Jackson's streaming
 * API as a LoganSquare JsonMapper. parse checks for an object, then for each field name moves to
 * its value and lets parseField store it; serialize writes the non-null fields in alphabetical key
 * order, with or without the surrounding braces.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.events;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Fields absent from the JSON stay null.
 */
public final class ApiAddress$$JsonObjectMapper extends JsonMapper<ApiAddress> {
    @Override
    public ApiAddress parse(JsonParser jsonParser) throws IOException {
        ApiAddress instance = new ApiAddress();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            // A null here differs from an empty address: {} yields an instance with every field
            // null, while null or [] yields no instance at all.
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(ApiAddress instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("cityName".equals(fieldName)) {
            // getValueAsString(null) also takes scalars as text, so "zipCode":75001 is stored as
            // "75001"; a JSON null, object or array stores null.
            instance.cityName = jsonParser.getValueAsString(null);
        } else if ("countryCode".equals(fieldName)) {
            instance.countryCode = jsonParser.getValueAsString(null);
        } else if ("countryName".equals(fieldName)) {
            instance.countryName = jsonParser.getValueAsString(null);
        } else if ("streetAddress".equals(fieldName)) {
            instance.streetAddress = jsonParser.getValueAsString(null);
        } else if ("zipCode".equals(fieldName)) {
            instance.zipCode = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(ApiAddress object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Because null fields are left out rather than written as null, parsing the output
        // restores the same null fields.
        if (object.cityName != null) {
            jsonGenerator.writeStringField("cityName", object.cityName);
        }
        if (object.countryCode != null) {
            jsonGenerator.writeStringField("countryCode", object.countryCode);
        }
        if (object.countryName != null) {
            jsonGenerator.writeStringField("countryName", object.countryName);
        }
        if (object.streetAddress != null) {
            jsonGenerator.writeStringField("streetAddress", object.streetAddress);
        }
        if (object.zipCode != null) {
            jsonGenerator.writeStringField("zipCode", object.zipCode);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
