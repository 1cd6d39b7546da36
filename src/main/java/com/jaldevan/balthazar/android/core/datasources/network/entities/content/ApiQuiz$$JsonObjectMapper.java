/*
 * Reads and writes ApiQuiz objects as JSON through Jackson's streaming parser and generator, for
 * use with LoganSquare. parse walks the top-level object key by key and hands each value to
 * parseField. parseField fills the matching field and delegates categories, medias, dimensions,
 * questions and the IRT block to mappers looked up once in the static fields. serialize writes the
 * same keys back, leaving out null fields and null list elements, and lets the caller decide
 * whether it opens and closes the enclosing object.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.content;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiQuizIRT;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiDimension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ApiQuiz$$JsonObjectMapper extends JsonMapper<ApiQuiz> {
  /**
   * Mappers for the nested types are resolved once when the class loads and shared by parse and
   * serialize; categories and medias both use the ApiChild mapper.
   */
  private static final JsonMapper<ApiDimension> COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_DIMENSIONTEST_APIDIMENSION__JSONOBJECTMAPPER = LoganSquare.mapperFor(ApiDimension.class);
  private static final JsonMapper<ApiQuestion> COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_APIQUESTION__JSONOBJECTMAPPER = LoganSquare.mapperFor(ApiQuestion.class);
  private static final JsonMapper<ApiChild> COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_APICHILD__JSONOBJECTMAPPER = LoganSquare.mapperFor(ApiChild.class);
  private static final JsonMapper<ApiQuizIRT> COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIQUIZIRT__JSONOBJECTMAPPER = LoganSquare.mapperFor(ApiQuizIRT.class);

  @Override
  public ApiQuiz parse(JsonParser jp) throws IOException {
    ApiQuiz instance = new ApiQuiz();
    // At the start of a stream the parser has no current token yet, so it is advanced to the first
    // one; when called from a parent mapper the parser already sits on this value.
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    // Any value other than an object yields null; skipChildren consumes a whole array here so the
    // caller's parser ends up past it, and does nothing for a scalar or JSON null.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    // Each pass reads a field name, moves onto its value and lets parseField consume it.
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(instance, fieldName, jp);
      // parseField does not read unknown keys, or a handled list key whose value is an object, so
      // this skips such a value to its end. After a handled value the parser sits on a closing or
      // scalar token and this has no effect.
      jp.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ApiQuiz instance, String fieldName, JsonParser jp) throws IOException {
    // Keys match exactly and case-sensitively, so the IRT block is read only under the upper-case
    // key; unmatched keys leave the instance untouched.
    if ("categories".equals(fieldName)) {
      // A JSON null or any non-array value sets the list to null, replacing the empty list the
      // field may start with; the same rule holds for every list field below.
      if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
        instance.categories = null;
        return;
      }
      List<ApiChild> list = new ArrayList<ApiChild>();
      while (jp.nextToken() != JsonToken.END_ARRAY) {
        list.add(COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_APICHILD__JSONOBJECTMAPPER.parse(jp));
      }
      instance.categories = list;
    } else if ("challengeWebLink".equals(fieldName)) {
      // getValueAsString(null) gives null for a JSON null or an object or array value, and the
      // text of a number or boolean, so 5 becomes "5".
      instance.challengeWebLink = jp.getValueAsString(null);
    } else if ("content".equals(fieldName)) {
      instance.content = jp.getValueAsString(null);
    } else if ("contentType".equals(fieldName)) {
      instance.contentType = jp.getValueAsString(null);
    } else if ("dimensions".equals(fieldName)) {
      if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
        instance.dimensions = null;
        return;
      }
      List<ApiDimension> list = new ArrayList<ApiDimension>();
      while (jp.nextToken() != JsonToken.END_ARRAY) {
        list.add(COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_DIMENSIONTEST_APIDIMENSION__JSONOBJECTMAPPER.parse(jp));
      }
      instance.dimensions = list;
    } else if ("displayResultAfterEachQuestion".equals(fieldName)) {
      // Null is kept apart from false so the field can stay unset: a JSON null leaves it null and
      // serialize then omits it, while true, false or a value Jackson can coerce, such as 1,
      // becomes a Boolean.
      instance.displayResultAfterEachQuestion = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getValueAsBoolean() : null;
    } else if ("id".equals(fieldName)) {
      instance.id = jp.getValueAsString(null);
    } else if ("IRT".equals(fieldName)) {
      // The nested mapper is called with the parser on the value's first token, so it reads the
      // whole IRT value itself.
      instance.irt = COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIQUIZIRT__JSONOBJECTMAPPER.parse(jp);
    } else if ("medias".equals(fieldName)) {
      if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
        instance.medias = null;
        return;
      }
      List<ApiChild> list = new ArrayList<ApiChild>();
      while (jp.nextToken() != JsonToken.END_ARRAY) {
        list.add(COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_APICHILD__JSONOBJECTMAPPER.parse(jp));
      }
      instance.medias = list;
    } else if ("mixAnswers".equals(fieldName)) {
      // Unlike displayResultAfterEachQuestion this is a primitive, so a JSON null reads as false
      // rather than being kept; the same holds for mixQuestions.
      instance.mixAnswers = jp.getValueAsBoolean();
    } else if ("mixQuestions".equals(fieldName)) {
      instance.mixQuestions = jp.getValueAsBoolean();
    } else if ("questionIds".equals(fieldName)) {
      if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
        instance.questionIds = null;
        return;
      }
      List<String> list = new ArrayList<String>();
      while (jp.nextToken() != JsonToken.END_ARRAY) {
        // Elements are read with getValueAsString(null), so a JSON null element is kept as a null
        // entry; for example ["a", null, "b"] gives a three-entry list.
        list.add(jp.getValueAsString(null));
      }
      instance.questionIds = list;
    } else if ("questions".equals(fieldName)) {
      if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
        instance.questions = null;
        return;
      }
      List<ApiQuestion> list = new ArrayList<ApiQuestion>();
      while (jp.nextToken() != JsonToken.END_ARRAY) {
        list.add(COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_APIQUESTION__JSONOBJECTMAPPER.parse(jp));
      }
      instance.questions = list;
    } else if ("resultPosts".equals(fieldName)) {
      if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
        instance.resultPosts = null;
        return;
      }
      List<String> list = new ArrayList<String>();
      while (jp.nextToken() != JsonToken.END_ARRAY) {
        list.add(jp.getValueAsString(null));
      }
      instance.resultPosts = list;
    } else if ("title".equals(fieldName)) {
      instance.title = jp.getValueAsString(null);
    } else if ("type".equals(fieldName)) {
      instance.type = jp.getValueAsString(null);
    }
  }

  @Override
  public void serialize(ApiQuiz object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    // When a parent mapper has already written the opening brace, writeStartAndEnd is false and
    // only the fields are written.
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    List<ApiChild> list = object.categories;
    // Null lists are left out entirely, so reading the output back gives the field its constructor
    // default rather than null; an empty list is written as [].
    if (list != null) {
      jgen.writeFieldName("categories");
      jgen.writeStartArray();
      for (ApiChild element : list) {
        // Null elements are dropped, so a list can shrink on a round trip.
        if (element != null) {
          COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_APICHILD__JSONOBJECTMAPPER.serialize(element, jgen, true);
        }
      }
      jgen.writeEndArray();
    }
    if (object.challengeWebLink != null) {
      jgen.writeStringField("challengeWebLink", object.challengeWebLink);
    }
    if (object.content != null) {
      jgen.writeStringField("content", object.content);
    }
    if (object.contentType != null) {
      jgen.writeStringField("contentType", object.contentType);
    }
    List<ApiDimension> list2 = object.dimensions;
    if (list2 != null) {
      jgen.writeFieldName("dimensions");
      jgen.writeStartArray();
      for (ApiDimension element : list2) {
        if (element != null) {
          COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_DIMENSIONTEST_APIDIMENSION__JSONOBJECTMAPPER.serialize(element, jgen, true);
        }
      }
      jgen.writeEndArray();
    }
    // Written only when set, which keeps the unset state distinct after a round trip.
    if (object.displayResultAfterEachQuestion != null) {
      jgen.writeBooleanField("displayResultAfterEachQuestion", object.displayResultAfterEachQuestion);
    }
    if (object.id != null) {
      jgen.writeStringField("id", object.id);
    }
    if (object.irt != null) {
      // Written under the upper-case key IRT, the same key parseField reads.
      jgen.writeFieldName("IRT");
      COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_ADAPTIVE_APIQUIZIRT__JSONOBJECTMAPPER.serialize(object.irt, jgen, true);
    }
    List<ApiChild> list3 = object.medias;
    if (list3 != null) {
      jgen.writeFieldName("medias");
      jgen.writeStartArray();
      for (ApiChild element : list3) {
        if (element != null) {
          COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_APICHILD__JSONOBJECTMAPPER.serialize(element, jgen, true);
        }
      }
      jgen.writeEndArray();
    }
    // The two primitive flags are always written, as false when never set, since they have no null
    // state.
    jgen.writeBooleanField("mixAnswers", object.mixAnswers);
    jgen.writeBooleanField("mixQuestions", object.mixQuestions);
    List<String> list4 = object.questionIds;
    if (list4 != null) {
      jgen.writeFieldName("questionIds");
      jgen.writeStartArray();
      for (String element : list4) {
        // Continuing the earlier example, ["a", null, "b"] is written as ["a","b"].
        if (element != null) {
          jgen.writeString(element);
        }
      }
      jgen.writeEndArray();
    }
    List<ApiQuestion> list6 = object.questions;
    if (list6 != null) {
      jgen.writeFieldName("questions");
      jgen.writeStartArray();
      for (ApiQuestion element : list6) {
        if (element != null) {
          COM_JALDEVAN_BALTHAZAR_ANDROID_CORE_DATASOURCES_NETWORK_ENTITIES_CONTENT_APIQUESTION__JSONOBJECTMAPPER.serialize(element, jgen, true);
        }
      }
      jgen.writeEndArray();
    }
    List<String> list5 = object.resultPosts;
    if (list5 != null) {
      jgen.writeFieldName("resultPosts");
      jgen.writeStartArray();
      for (String element : list5) {
        if (element != null) {
          jgen.writeString(element);
        }
      }
      jgen.writeEndArray();
    }
    if (object.title != null) {
      jgen.writeStringField("title", object.title);
    }
    if (object.type != null) {
      jgen.writeStringField("type", object.type);
    }
    // Closes the object only if this call opened it.
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
