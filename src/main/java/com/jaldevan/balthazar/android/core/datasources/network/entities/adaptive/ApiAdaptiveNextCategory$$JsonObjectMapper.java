/*
 * Converts JSON objects to ApiAdaptiveNextCategory instances and back, using the Jackson streaming
 * parser and generator that LoganSquare drives. parse walks one object's keys in the order they
 * appear and passes each to parseField. parseField dispatches on the key and sends nested objects
 * and arrays to the element mappers held in static fields. serialize writes the keys in a fixed
 * order and leaves out every null field and null list element, so a round trip keeps everything
 * except nulls.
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

public final class ApiAdaptiveNextCategory$$JsonObjectMapper extends JsonMapper<ApiAdaptiveNextCategory> {
  /**
   * The element mappers are looked up from LoganSquare once, when the class loads, and every parse
   * and serialize call shares them. The level-of-education mapper serves levelOfEducation,
   * levelOfEducations and minLevelOfEducation.
   */
  private static final JsonMapper<ApiAdaptiveNextCategory.ApiSimilarityScore> COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIADAPTIVENEXTCATEGORY_APISIMILARITYSCORE__JSONOBJECTMAPPER = LoganSquare.mapperFor(ApiAdaptiveNextCategory.ApiSimilarityScore.class);
  private static final JsonMapper<ApiAdaptiveNextCategory.ApiAdaptiveChapterChild> COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIADAPTIVENEXTCATEGORY_APIADAPTIVECHAPTERCHILD__JSONOBJECTMAPPER = LoganSquare.mapperFor(ApiAdaptiveNextCategory.ApiAdaptiveChapterChild.class);
  private static final JsonMapper<ApiAdaptiveNextCategory.ApiLevelOfEducation> COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIADAPTIVENEXTCATEGORY_APILEVELOFEDUCATION__JSONOBJECTMAPPER = LoganSquare.mapperFor(ApiAdaptiveNextCategory.ApiLevelOfEducation.class);

  @Override
  public ApiAdaptiveNextCategory parse(JsonParser jsonParser) throws IOException {
    ApiAdaptiveNextCategory instance = new ApiAdaptiveNextCategory();
    // A fresh parser has no current token yet, so it is advanced once. When this is called for a
    // nested value, the parser already sits on that value's first token and does not move.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as JSON null or a number, is skipped and yields null
    // rather than an exception. skipChildren only consumes arrays and objects, so a scalar is left
    // as is, and the instance built above is discarded.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Keys may come in any order. A repeated key overwrites the value stored for it earlier.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // For an unknown object or array value, this skips the whole subtree so the next nextToken
      // lands on the following key. After a known nested value, the parser is already on that
      // value's end token, and this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ApiAdaptiveNextCategory instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys are matched case-sensitively, and unknown keys leave the instance untouched.
    // getValueAsString(null) turns JSON null into null and renders numbers as text, so
    // "categoryId": 42 becomes "42".
    if ("app".equals(fieldName)) {
      instance.app = jsonParser.getValueAsString(null);
    } else if ("categoryId".equals(fieldName)) {
      instance.categoryId = jsonParser.getValueAsString(null);
    } else if ("categoryTitle".equals(fieldName)) {
      instance.categoryTitle = jsonParser.getValueAsString(null);
    } else if ("categoryType".equals(fieldName)) {
      instance.categoryType = jsonParser.getValueAsString(null);
    } else if ("displayLevel".equals(fieldName)) {
      instance.displayLevel = jsonParser.getValueAsString(null);
    } else if ("levelOfEducation".equals(fieldName)) {
      // The nested mapper returns null for a non-object value, so "levelOfEducation": null stores
      // null.
      instance.levelOfEducation = COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIADAPTIVENEXTCATEGORY_APILEVELOFEDUCATION__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("levelOfEducations".equals(fieldName)) {
      // Only a real array builds a list. null or any other value stores null, never an empty list,
      // while [] gives an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ApiAdaptiveNextCategory.ApiLevelOfEducation> collection1 = new ArrayList<ApiAdaptiveNextCategory.ApiLevelOfEducation>();
        // Each element goes through the object mapper. A null element adds a null entry, so
        // [{...}, null] gives a two-item list.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ApiAdaptiveNextCategory.ApiLevelOfEducation item1 = COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIADAPTIVENEXTCATEGORY_APILEVELOFEDUCATION__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(item1);
        }
        instance.levelOfEducations = collection1;
      } else {
        instance.levelOfEducations = null;
      }
    } else if ("minLevelOfEducation".equals(fieldName)) {
      instance.minLevelOfEducation = COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIADAPTIVENEXTCATEGORY_APILEVELOFEDUCATION__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("posts".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ApiAdaptiveNextCategory.ApiAdaptiveChapterChild> collection2 = new ArrayList<ApiAdaptiveNextCategory.ApiAdaptiveChapterChild>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ApiAdaptiveNextCategory.ApiAdaptiveChapterChild item2 = COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIADAPTIVENEXTCATEGORY_APIADAPTIVECHAPTERCHILD__JSONOBJECTMAPPER.parse(jsonParser);
          collection2.add(item2);
        }
        instance.posts = collection2;
      } else {
        instance.posts = null;
      }
    } else if ("quizzes".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ApiAdaptiveNextCategory.ApiAdaptiveChapterChild> collection3 = new ArrayList<ApiAdaptiveNextCategory.ApiAdaptiveChapterChild>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ApiAdaptiveNextCategory.ApiAdaptiveChapterChild item3 = COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIADAPTIVENEXTCATEGORY_APIADAPTIVECHAPTERCHILD__JSONOBJECTMAPPER.parse(jsonParser);
          collection3.add(item3);
        }
        instance.quizzes = collection3;
      } else {
        instance.quizzes = null;
      }
    } else if ("similarityScore".equals(fieldName)) {
      instance.similarityScore = COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIADAPTIVENEXTCATEGORY_APISIMILARITYSCORE__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(ApiAdaptiveNextCategory object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When writeStartAndEnd is false, only the fields are written, so a caller can place them
    // inside an object it has already opened. Nested values are always written with true, so each
    // one becomes a complete object.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null string is omitted rather than written as null, so after a round trip an absent key
    // and an explicit null look the same.
    if (object.app != null) {
      jsonGenerator.writeStringField("app", object.app);
    }
    if (object.categoryId != null) {
      jsonGenerator.writeStringField("categoryId", object.categoryId);
    }
    if (object.categoryTitle != null) {
      jsonGenerator.writeStringField("categoryTitle", object.categoryTitle);
    }
    if (object.categoryType != null) {
      jsonGenerator.writeStringField("categoryType", object.categoryType);
    }
    if (object.displayLevel != null) {
      jsonGenerator.writeStringField("displayLevel", object.displayLevel);
    }
    if (object.levelOfEducation != null) {
      jsonGenerator.writeFieldName("levelOfEducation");
      COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIADAPTIVENEXTCATEGORY_APILEVELOFEDUCATION__JSONOBJECTMAPPER.serialize(object.levelOfEducation, jsonGenerator, true);
    }
    // A non-null list always produces an array, even when it is empty. Null elements are skipped,
    // so [a, null, b] is written as two objects.
    List<ApiAdaptiveNextCategory.ApiLevelOfEducation> lslevelOfEducations = object.levelOfEducations;
    if (lslevelOfEducations != null) {
      jsonGenerator.writeFieldName("levelOfEducations");
      jsonGenerator.writeStartArray();
      for (ApiAdaptiveNextCategory.ApiLevelOfEducation levelofeducationsElement : lslevelOfEducations) {
        if (levelofeducationsElement != null) {
          COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIADAPTIVENEXTCATEGORY_APILEVELOFEDUCATION__JSONOBJECTMAPPER.serialize(levelofeducationsElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.minLevelOfEducation != null) {
      jsonGenerator.writeFieldName("minLevelOfEducation");
      COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIADAPTIVENEXTCATEGORY_APILEVELOFEDUCATION__JSONOBJECTMAPPER.serialize(object.minLevelOfEducation, jsonGenerator, true);
    }
    List<ApiAdaptiveNextCategory.ApiAdaptiveChapterChild> lsposts = object.posts;
    if (lsposts != null) {
      jsonGenerator.writeFieldName("posts");
      jsonGenerator.writeStartArray();
      for (ApiAdaptiveNextCategory.ApiAdaptiveChapterChild postsElement : lsposts) {
        if (postsElement != null) {
          COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIADAPTIVENEXTCATEGORY_APIADAPTIVECHAPTERCHILD__JSONOBJECTMAPPER.serialize(postsElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<ApiAdaptiveNextCategory.ApiAdaptiveChapterChild> lsquizzes = object.quizzes;
    if (lsquizzes != null) {
      jsonGenerator.writeFieldName("quizzes");
      jsonGenerator.writeStartArray();
      for (ApiAdaptiveNextCategory.ApiAdaptiveChapterChild quizzesElement : lsquizzes) {
        if (quizzesElement != null) {
          COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIADAPTIVENEXTCATEGORY_APIADAPTIVECHAPTERCHILD__JSONOBJECTMAPPER.serialize(quizzesElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.similarityScore != null) {
      jsonGenerator.writeFieldName("similarityScore");
      COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIADAPTIVENEXTCATEGORY_APISIMILARITYSCORE__JSONOBJECTMAPPER.serialize(object.similarityScore, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
