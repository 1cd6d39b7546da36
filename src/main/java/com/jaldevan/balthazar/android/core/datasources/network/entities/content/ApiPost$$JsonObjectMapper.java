/*
 * Converts ApiPost objects to and from JSON with Jackson's streaming parser and generator, as a
 * LoganSquare mapper. parse walks one JSON object key by key and passes each value to parseField,
 * which fills the matching field and hands list elements to the nested mappers held in the static
 * fields. serialize writes the fields back in alphabetical key order. It leaves out null strings
 * and lists but always writes the int and boolean fields. parse expects the parser to sit on the
 * object's opening brace or before any token has been read.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.content;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiTestAnalysisMessage;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiTestsSphere;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public final class ApiPost$$JsonObjectMapper extends JsonMapper<ApiPost> {
	/**
	 * The nested mappers are looked up once, when the class loads, and every parse and serialize
	 * call reuses them; ApiChild's mapper serves both the categories and medias lists.
	 */
	private static final JsonMapper<ApiTestAnalysisMessage> COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_DIMENSIONTEST_APITESTANALYSISMESSAGE__JSONOBJECTMAPPER = LoganSquare.mapperFor(com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiTestAnalysisMessage.class);
	private static final JsonMapper<ApiTestsSphere> COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_DIMENSIONTEST_APITESTSSPHERE__JSONOBJECTMAPPER = LoganSquare.mapperFor(com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiTestsSphere.class);
	private static final JsonMapper<ApiChild> COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_APICHILD__JSONOBJECTMAPPER = LoganSquare.mapperFor(ApiChild.class);

  @Override
  public ApiPost parse(JsonParser jsonParser) throws IOException {
    ApiPost instance = new ApiPost();
    // A parser that has read nothing yet has no current token, so one step forward puts it on the
    // first token of the input.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as a JSON null, an array or a string, makes the result
    // null. skipChildren consumes a whole array or object, so the caller's parser stays on the
    // next sibling value.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a key, moves onto its value and lets parseField consume it. skipChildren
    // then skips any object or array value that parseField left untouched, such as an unknown key
    // holding {"a":[1]}. After a list that parseField already read, the parser sits on END_ARRAY
    // and skipChildren does nothing.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ApiPost instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys match case-sensitively. A key not listed here falls through every branch and leaves its
    // field at the value ApiPost's constructor gave it.
    if ("categories".equals(fieldName)) {
      // Only a JSON array fills the list. Any other value, null included, sets the field to null
      // and replaces the empty list ApiPost starts with. Whatever the nested mapper returns for an
      // element, null included, is added as an entry.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ApiChild> collection1 = new ArrayList<ApiChild>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ApiChild result1 = COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_APICHILD__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(result1);
        }
        instance.categories = collection1;
      } else {
        instance.categories = null;
      }
    } else if ("content".equals(fieldName)) {
      // getValueAsString(null) returns null for a JSON null and the text form of a number or
      // boolean, so "content": 12 is stored as "12".
      instance.content = jsonParser.getValueAsString(null);
    } else if ("contentType".equals(fieldName)) {
      instance.contentType = jsonParser.getValueAsString(null);
    } else if ("displayType".equals(fieldName)) {
      instance.displayType = jsonParser.getValueAsString(null);
    } else if ("excerpt".equals(fieldName)) {
      instance.excerpt = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsString(null);
    } else if ("maxAnalysisMessagesDisplay".equals(fieldName)) {
      // getValueAsInt converts numeric strings and truncates decimals, so "3" and 3.9 both store
      // 3. A null or unconvertible value stores 0, and a missing key leaves the default 0.
      instance.maxAnalysisMessagesDisplay = jsonParser.getValueAsInt();
    } else if ("medias".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ApiChild> collection4 = new ArrayList<ApiChild>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ApiChild result3 = COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_APICHILD__JSONOBJECTMAPPER.parse(jsonParser);
          collection4.add(result3);
        }
        instance.medias = collection4;
      } else {
        instance.medias = null;
      }
    } else if ("nbBestSpheresDisplay".equals(fieldName)) {
      instance.nbBestSpheresDisplay = jsonParser.getValueAsInt();
    } else if ("nbWorstSpheresDisplay".equals(fieldName)) {
      instance.nbWorstSpheresDisplay = jsonParser.getValueAsInt();
    } else if ("quizzesWithDimensions".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection6 = new ArrayList<String>();
        // Entries use the same string conversion, so a null element becomes a null entry in the
        // list.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String result5 = jsonParser.getValueAsString(null);
          collection6.add(result5);
        }
        instance.quizzesWithDimensions = collection6;
      } else {
        instance.quizzesWithDimensions = null;
      }
    } else if ("testAnalysisMessages".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ApiTestAnalysisMessage> collection8 = new ArrayList<ApiTestAnalysisMessage>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ApiTestAnalysisMessage result7 = COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_DIMENSIONTEST_APITESTANALYSISMESSAGE__JSONOBJECTMAPPER.parse(jsonParser);
          collection8.add(result7);
        }
        instance.testAnalysisMessages = collection8;
      } else {
        instance.testAnalysisMessages = null;
      }
    } else if ("testSpheres".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ApiTestsSphere> collection10 = new ArrayList<ApiTestsSphere>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ApiTestsSphere result9 = COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_DIMENSIONTEST_APITESTSSPHERE__JSONOBJECTMAPPER.parse(jsonParser);
          collection10.add(result9);
        }
        instance.testSpheres = collection10;
      } else {
        instance.testSpheres = null;
      }
    } else if ("textToSpeech".equals(fieldName)) {
      // getValueAsBoolean gives false for null or unreadable values. An integer is true unless it
      // is 0, and the string "true" gives true.
      instance.textToSpeech = jsonParser.getValueAsBoolean();
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(ApiPost object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false only the fields are written, so a caller that has already opened
    // an object can merge these keys into it and must close it itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null list leaves the key out and an empty list writes []. Null elements are skipped, so
    // [a, null, b] is written as [a, b] and reads back with two entries.
    List<ApiChild> lslocalcategories = object.categories;
    if (lslocalcategories != null) {
      jsonGenerator.writeFieldName("categories");
      jsonGenerator.writeStartArray();
      for (ApiChild element1 : lslocalcategories) {
        if (element1 != null) {
          COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_APICHILD__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    // Null strings are left out rather than written as JSON null. Reading back then leaves the
    // field at its default null, so the value survives the round trip.
    if (object.content != null) {
      jsonGenerator.writeStringField("content", object.content);
    }
    if (object.contentType != null) {
      jsonGenerator.writeStringField("contentType", object.contentType);
    }
    if (object.displayType != null) {
      jsonGenerator.writeStringField("displayType", object.displayType);
    }
    if (object.excerpt != null) {
      jsonGenerator.writeStringField("excerpt", object.excerpt);
    }
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    // The primitive ints are written even when never set, so an ApiPost parsed from JSON without
    // this key comes out with "maxAnalysisMessagesDisplay": 0.
    jsonGenerator.writeNumberField("maxAnalysisMessagesDisplay", object.maxAnalysisMessagesDisplay);
    List<ApiChild> lslocalmedias = object.medias;
    if (lslocalmedias != null) {
      jsonGenerator.writeFieldName("medias");
      jsonGenerator.writeStartArray();
      for (ApiChild element2 : lslocalmedias) {
        if (element2 != null) {
          COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_APICHILD__JSONOBJECTMAPPER.serialize(element2, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    jsonGenerator.writeNumberField("nbBestSpheresDisplay", object.nbBestSpheresDisplay);
    jsonGenerator.writeNumberField("nbWorstSpheresDisplay", object.nbWorstSpheresDisplay);
    List<String> lslocalquizzesWithDimensions = object.quizzesWithDimensions;
    if (lslocalquizzesWithDimensions != null) {
      jsonGenerator.writeFieldName("quizzesWithDimensions");
      jsonGenerator.writeStartArray();
      for (String element3 : lslocalquizzesWithDimensions) {
        if (element3 != null) {
          jsonGenerator.writeString(element3);
        }
      }
      jsonGenerator.writeEndArray();
    }

    List<ApiTestAnalysisMessage> lslocaltestAnalysisMessages = object.testAnalysisMessages;
    if (lslocaltestAnalysisMessages != null) {
      jsonGenerator.writeFieldName("testAnalysisMessages");
      jsonGenerator.writeStartArray();
      for (ApiTestAnalysisMessage element4 : lslocaltestAnalysisMessages) {
        if (element4 != null) {
          COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_DIMENSIONTEST_APITESTANALYSISMESSAGE__JSONOBJECTMAPPER.serialize(element4, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    List<ApiTestsSphere> lslocaltestSpheres = object.testSpheres;
    if (lslocaltestSpheres != null) {
      jsonGenerator.writeFieldName("testSpheres");
      jsonGenerator.writeStartArray();
      for (ApiTestsSphere element5 : lslocaltestSpheres) {
        if (element5 != null) {
          COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_DIMENSIONTEST_APITESTSSPHERE__JSONOBJECTMAPPER.serialize(element5, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    // textToSpeech is likewise always written, as false when it was never set.
    jsonGenerator.writeBooleanField("textToSpeech", object.textToSpeech);
    if (object.title != null) {
      jsonGenerator.writeStringField("title", object.title);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
