/*
 * Converts ApiQuestion objects to and from JSON with Jackson streaming, as a LoganSquare mapper.
 * parse reads one object key by key through parseField, and serialize writes the fields back. Both
 * hand choices, medias and the IRT block to the nested mappers held in the static fields. The
 * optional scalars here are boxed types, so a null or missing value stays null and is left out on
 * output. ApiPost's primitive fields, by contrast, always read and write 0 or false.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.content;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiQuestionIRT;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public final class ApiQuestion$$JsonObjectMapper extends JsonMapper<ApiQuestion> {
	/**
	 * The nested mappers are resolved once when the class loads and shared by all calls.
	 */
	private static final JsonMapper<ApiQuestionIRT> COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIQUESTIONIRT__JSONOBJECTMAPPER = LoganSquare.mapperFor(ApiQuestionIRT.class);
	private static final JsonMapper<ApiQuestionChoice> COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_APIQUESTIONCHOICE__JSONOBJECTMAPPER = LoganSquare.mapperFor(ApiQuestionChoice.class);
	private static final JsonMapper<ApiChild> COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_APICHILD__JSONOBJECTMAPPER = LoganSquare.mapperFor(ApiChild.class);

  @Override
  public ApiQuestion parse(JsonParser jsonParser) throws IOException {
    ApiQuestion instance = new ApiQuestion();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object input returns null after skipChildren has consumed it, which keeps the caller's
    // parser on the next value.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each key's value goes to parseField. skipChildren then skips any object or array value it
    // did not consume, such as one under an unknown key.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ApiQuestion instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("allowMultipleResponses".equals(fieldName)) {
      // An explicit JSON null stores null, and so does a missing key. Any other token goes through
      // getValueAsBoolean, so "allowMultipleResponses": 1 stores true and "yes" stores false.
      instance.allowMultipleResponses = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? (Boolean) jsonParser.getValueAsBoolean() : null;
    } else if ("choices".equals(fieldName)) {
      // A non-array value sets choices to null and discards the empty default list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ApiQuestionChoice> collection1 = new ArrayList<ApiQuestionChoice>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ApiQuestionChoice result1 = COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_APIQUESTIONCHOICE__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(result1);
        }
        instance.choices = collection1;
      } else {
        instance.choices = null;
      }
    } else if ("content".equals(fieldName)) {
      instance.content = jsonParser.getValueAsString(null);
    } else if ("explanation".equals(fieldName)) {
      instance.explanation = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsString(null);
    } else if ("index".equals(fieldName)) {
      // The same null rule applies: "index": null stores null, "index": "4" stores 4, and an
      // unconvertible string stores 0.
      instance.index = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? (Integer) jsonParser.getValueAsInt() : null;
    } else if ("IRT".equals(fieldName)) {
      // Whatever the IRT mapper returns, null included, replaces the field.
      instance.irt = COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIQUESTIONIRT__JSONOBJECTMAPPER.parse(jsonParser);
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
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("quizzId".equals(fieldName)) {
      instance.quizzId = jsonParser.getValueAsString(null);
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(ApiQuestion object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false only the fields are written, for a caller that opens and closes
    // the object itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The Boolean is unboxed only after the null check. A null value leaves the key out instead of
    // writing JSON null.
    if (object.allowMultipleResponses != null) {
      jsonGenerator.writeBooleanField("allowMultipleResponses", object.allowMultipleResponses);
    }
    List<ApiQuestionChoice> lslocalchoices = object.choices;
    if (lslocalchoices != null) {
      jsonGenerator.writeFieldName("choices");
      jsonGenerator.writeStartArray();
      for (ApiQuestionChoice element1 : lslocalchoices) {
        // Null choices are skipped, so the written array can be shorter than the list.
        if (element1 != null) {
          COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_APIQUESTIONCHOICE__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (object.content != null) {
      jsonGenerator.writeStringField("content", object.content);
    }
    if (object.explanation != null) {
      jsonGenerator.writeStringField("explanation", object.explanation);
    }
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    if (object.index != null) {
      jsonGenerator.writeNumberField("index", object.index);
    }
    if (object.irt != null) {
      // The key is written first. The nested mapper then opens and closes the IRT object itself,
      // because writeStartAndEnd is true.
      jsonGenerator.writeFieldName("IRT");
      COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIQUESTIONIRT__JSONOBJECTMAPPER.serialize(object.irt, jsonGenerator, true);
    }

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

    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (object.quizzId != null) {
      jsonGenerator.writeStringField("quizzId", object.quizzId);
    }
    if (object.title != null) {
      jsonGenerator.writeStringField("title", object.title);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
