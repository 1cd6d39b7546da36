/*
 * Converts ApiEvent objects to and from JSON using LoganSquare's streaming Jackson parser and
 * generator. parse walks one JSON object token by token and passes each key to parseField, with
 * the parser sitting on that key's value. parseField fills the matching public field of ApiEvent
 * and hands nested addresses, campuses, children, sponsor ids and tags to the mappers held in
 * static fields. serialize writes the same keys back in the same fixed order, leaving out null
 * references but always writing the two booleans. Keys it does not know are skipped when reading.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.events;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiChild;
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiCampus;
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ApiEvent$$JsonObjectMapper extends JsonMapper<ApiEvent> {

    /**
     * These element mappers are looked up once, when the class loads, and are shared by every
     * parse and serialize call; each nested value or list item goes through one of them.
     */
    private static final JsonMapper<ApiSponsorId> SPONSORID__JSONOBJECTMAPPER = LoganSquare.mapperFor(ApiSponsorId.class);
    private static final JsonMapper<Object> OBJECT__JSONOBJECTMAPPER = LoganSquare.mapperFor(Object.class);
    private static final JsonMapper<ApiAddress> APIADDRESS__JSONOBJECTMAPPER = LoganSquare.mapperFor(ApiAddress.class);
    private static final JsonMapper<ApiCampus> APICAMPUS__JSONOBJECTMAPPER = LoganSquare.mapperFor(ApiCampus.class);
    private static final JsonMapper<ApiChild> APICHILD__JSONOBJECTMAPPER = LoganSquare.mapperFor(ApiChild.class);

    @Override
    public ApiEvent parse(JsonParser jsonParser) throws IOException {
        // The instance is created up front so that any key absent from the JSON keeps ApiEvent's
        // defaults, such as registrationEnabled true and empty linksToItem and medias lists.
        ApiEvent instance = new ApiEvent();
        // A parser that has not yet been advanced has no current token, so it is moved onto the
        // first one. A parser handed over mid-stream by an enclosing mapper already sits on the
        // value and is left where it is.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Anything other than an object, such as a JSON null or an array, yields null instead of
        // an event. skipChildren moves past a whole array so the caller's parser stays in step.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // For a key that parseField ignores and whose value is an object or array, this jumps
            // to the matching end token so the next nextToken lands on the following key. On
            // scalars, and on end tokens left by nested mappers, it does nothing.
            jsonParser.skipChildren();
        }
        return instance;
    }

    /**
     * Matches the key against each known name in turn and reads the value under the parser's
     * current token; a key that matches none leaves the instance unchanged. getValueAsString(null)
     * gives null for a JSON null or for an object or array value, while numbers and booleans come
     * back as their text.
     */
    @Override
    public void parseField(ApiEvent instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("address".equals(fieldName)) {
            instance.address = APIADDRESS__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("appIds".equals(fieldName)) {
            instance.appIds = jsonParser.getValueAsString(null);
        } else if ("campusArray".equals(fieldName)) {
            // Only a real array is read. A JSON null or any other value sets the list to null,
            // which for linksToItem and medias replaces the default empty list.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<ApiCampus> list = new ArrayList<ApiCampus>();
                // nextToken moves onto each element in turn and the element mapper consumes it, so
                // the loop stops when the closing bracket is the next token; for [{...},{...}] two
                // items are added in order.
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    ApiCampus item = APICAMPUS__JSONOBJECTMAPPER.parse(jsonParser);
                    list.add(item);
                }
                instance.campusArray = list;
            } else {
                instance.campusArray = null;
            }
        } else if ("content".equals(fieldName)) {
            instance.content = jsonParser.getValueAsString(null);
        } else if ("contentType".equals(fieldName)) {
            instance.contentType = jsonParser.getValueAsString(null);
        } else if ("dateEnd".equals(fieldName)) {
            instance.dateEnd = jsonParser.getValueAsString(null);
        } else if ("dateStart".equals(fieldName)) {
            instance.dateStart = jsonParser.getValueAsString(null);
        } else if ("entireDays".equals(fieldName)) {
            // getValueAsBoolean defaults to false, so a JSON null or an unconvertible value sets
            // false.
            instance.entireDays = jsonParser.getValueAsBoolean();
        } else if ("externalLink".equals(fieldName)) {
            instance.externalLink = jsonParser.getValueAsString(null);
        } else if ("form".equals(fieldName)) {
            instance.form = jsonParser.getValueAsString(null);
        } else if ("id".equals(fieldName)) {
            instance.id = jsonParser.getValueAsString(null);
        } else if ("linksToItem".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<ApiChild> list = new ArrayList<ApiChild>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    ApiChild item = APICHILD__JSONOBJECTMAPPER.parse(jsonParser);
                    list.add(item);
                }
                instance.linksToItem = list;
            } else {
                instance.linksToItem = null;
            }
        } else if ("medias".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<ApiChild> list = new ArrayList<ApiChild>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    ApiChild item = APICHILD__JSONOBJECTMAPPER.parse(jsonParser);
                    list.add(item);
                }
                instance.medias = list;
            } else {
                instance.medias = null;
            }
        } else if ("name".equals(fieldName)) {
            instance.name = jsonParser.getValueAsString(null);
        } else if ("publishState".equals(fieldName)) {
            instance.publishState = jsonParser.getValueAsString(null);
        } else if ("registrationEnabled".equals(fieldName)) {
            // An absent key keeps the true default, but an explicit null or an unconvertible value
            // here sets registrationEnabled to false.
            instance.registrationEnabled = jsonParser.getValueAsBoolean();
        } else if ("sponsorId".equals(fieldName)) {
            instance.sponsorId = jsonParser.getValueAsString(null);
        } else if ("sponsorsArray".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<ApiSponsorId> list = new ArrayList<ApiSponsorId>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    ApiSponsorId item = SPONSORID__JSONOBJECTMAPPER.parse(jsonParser);
                    list.add(item);
                }
                instance.sponsorsArray = list;
            } else {
                instance.sponsorsArray = null;
            }
        } else if ("tags".equals(fieldName)) {
            // tags has no fixed type, so the whole value, whatever its JSON shape, goes to the
            // mapper registered for Object.
            instance.tags = OBJECT__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("title".equals(fieldName)) {
            instance.title = jsonParser.getValueAsString(null);
        } else if ("type".equals(fieldName)) {
            instance.type = jsonParser.getValueAsString(null);
        }
    }

    /**
     * writeStartAndEnd decides whether this call writes the surrounding braces; passing false
     * writes only the fields, so a caller can place them inside an object it opened itself. Nested
     * values are always written with true so that each forms its own object.
     */
    @Override
    public void serialize(ApiEvent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Null references are omitted rather than written as JSON null, so parsing the output
        // leaves those fields at their defaults; for example, a null medias list comes back as an
        // empty list after a round trip.
        if (object.address != null) {
            jsonGenerator.writeFieldName("address");
            APIADDRESS__JSONOBJECTMAPPER.serialize(object.address, jsonGenerator, true);
        }
        if (object.appIds != null) {
            jsonGenerator.writeStringField("appIds", object.appIds);
        }
        List<ApiCampus> campusArray = object.campusArray;
        if (campusArray != null) {
            jsonGenerator.writeFieldName("campusArray");
            jsonGenerator.writeStartArray();
            for (ApiCampus apiCampus : campusArray) {
                // Null elements are dropped from the written array, so a three-element list with
                // one null is written with two entries.
                if (apiCampus != null) {
                    APICAMPUS__JSONOBJECTMAPPER.serialize(apiCampus, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (object.content != null) {
            jsonGenerator.writeStringField("content", object.content);
        }
        if (object.contentType != null) {
            jsonGenerator.writeStringField("contentType", object.contentType);
        }
        if (object.dateEnd != null) {
            jsonGenerator.writeStringField("dateEnd", object.dateEnd);
        }
        if (object.dateStart != null) {
            jsonGenerator.writeStringField("dateStart", object.dateStart);
        }
        // Primitive booleans cannot be null, so entireDays and registrationEnabled are written on
        // every call, including when false.
        jsonGenerator.writeBooleanField("entireDays", object.entireDays);
        if (object.externalLink != null) {
            jsonGenerator.writeStringField("externalLink", object.externalLink);
        }
        if (object.form != null) {
            jsonGenerator.writeStringField("form", object.form);
        }
        if (object.id != null) {
            jsonGenerator.writeStringField("id", object.id);
        }
        List<ApiChild> linksToItem = object.linksToItem;
        if (linksToItem != null) {
            jsonGenerator.writeFieldName("linksToItem");
            jsonGenerator.writeStartArray();
            for (ApiChild apiChild : linksToItem) {
                if (apiChild != null) {
                    APICHILD__JSONOBJECTMAPPER.serialize(apiChild, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        List<ApiChild> medias = object.medias;
        if (medias != null) {
            jsonGenerator.writeFieldName("medias");
            jsonGenerator.writeStartArray();
            for (ApiChild apiChild : medias) {
                if (apiChild != null) {
                    APICHILD__JSONOBJECTMAPPER.serialize(apiChild, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (object.name != null) {
            jsonGenerator.writeStringField("name", object.name);
        }
        if (object.publishState != null) {
            jsonGenerator.writeStringField("publishState", object.publishState);
        }
        jsonGenerator.writeBooleanField("registrationEnabled", object.registrationEnabled);
        if (object.sponsorId != null) {
            jsonGenerator.writeStringField("sponsorId", object.sponsorId);
        }
        List<ApiSponsorId> sponsorsArray = object.sponsorsArray;
        if (sponsorsArray != null) {
            jsonGenerator.writeFieldName("sponsorsArray");
            jsonGenerator.writeStartArray();
            for (ApiSponsorId apiSponsorId : sponsorsArray) {
                if (apiSponsorId != null) {
                    SPONSORID__JSONOBJECTMAPPER.serialize(apiSponsorId, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (object.tags != null) {
            jsonGenerator.writeFieldName("tags");
            OBJECT__JSONOBJECTMAPPER.serialize(object.tags, jsonGenerator, true);
        }
        if (object.title != null) {
            jsonGenerator.writeStringField("title", object.title);
        }
        if (object.type != null) {
            jsonGenerator.writeStringField("type", object.type);
        }
        // Closes the object only when this call opened it, which keeps the braces balanced for
        // either value of the flag.
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
