/*
 * Converts ExternalLink to and from a JSON object with an optional "url" and a required "title"
 * through Moshi. During reading, url is tracked in a bit mask, so an absent url takes its Kotlin
 * default. title must be present and non-null, or reading fails. The default-argument constructor
 * is found by reflection on the first read and cached in constructorRef. Writing always emits both
 * names, in the order url, then title.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ExternalLinkJsonAdapter internal constructor(
  moshi: Moshi
) : JsonAdapter<ExternalLink>() {
  @Volatile
  private var constructorRef: Constructor<ExternalLink>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("url", "title")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "title")

  /**
   * The capacity 34 matches "GeneratedJsonAdapter(ExternalLink)": 21 + 12 + 1.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ExternalLink").append(')') }

  override fun fromJson(reader: JsonReader): ExternalLink {
    var value_: String? = null
    var value_1: String? = null
    // Each cleared bit tells the default-argument constructor that the field was read
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          value_ = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        // An explicit null title fails here with unexpectedNull. A title that is missing entirely
        // is caught later by missingProperty, while the constructor arguments are built.
        1 -> value_1 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<ExternalLink> = this.constructorRef
        ?: ExternalLink::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
    // Only bit 0 is ever cleared, because title is not tracked in the mask. For example,
    // {"title":"Help"} leaves mask0 at -1, so url takes its default.
    return localConstructor.newInstance(
        value_,
        value_1 ?: throw Util.missingProperty("title", "title", reader),
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: ExternalLink?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    nullableStringAdapter.toJson(writer, value.url)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.endObject()
  }
}
