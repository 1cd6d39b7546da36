/*
 * Maps an appointment choice, two strings for day and slot, between JSON and objects with
 * Jackson's streaming API as a LoganSquare JsonMapper. parse reads one object's fields through
 * parseField; serialize writes the non-null ones.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.forms;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * day is an ISO 8601 date, slot the API value of the slot.
 */
public final class ApiSponsorFormAppointment$$JsonObjectMapper extends JsonMapper<ApiSponsorFormAppointment> {
    @Override
    public ApiSponsorFormAppointment parse(JsonParser jsonParser) throws IOException {
        ApiSponsorFormAppointment instance = new ApiSponsorFormAppointment();
        // A parser that has not been advanced yet has no current token, so the first one is read
        // before testing for an object.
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
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(ApiSponsorFormAppointment instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("day".equals(fieldName)) {
            // Stored as received; nothing here checks the date format or that the slot is known.
            instance.day = jsonParser.getValueAsString(null);
        } else if ("slot".equals(fieldName)) {
            instance.slot = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(ApiSponsorFormAppointment object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            // With writeStartAndEnd false, only the day and slot fields are written, into an
            // object that the caller has opened and will close.
            jsonGenerator.writeStartObject();
        }
        if (object.day != null) {
            jsonGenerator.writeStringField("day", object.day);
        }
        if (object.slot != null) {
            jsonGenerator.writeStringField("slot", object.slot);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
