/*
 * Converts PLYApiError to and from JSON with an optional string "code" and an optional string
 * array "messages" through Moshi. Each field that is read clears its own mask bit, so only absent
 * fields fall back to their Kotlin defaults, and an explicit null stays null. The array goes
 * through an adapter for Types.arrayOf(String), obtained once from the Moshi instance. The
 * reflective constructor lookup happens on the first read, and the result is cached in
 * constructorRef for later reads.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PLYApiErrorJsonAdapter internal constructor(
  moshi: Moshi
) : JsonAdapter<PLYApiError>() {
  @Volatile
  private var constructorRef: Constructor<PLYApiError>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("code", "messages")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "code")

  private val nullableArrayOfStringAdapter: JsonAdapter<Array<String>?> =
      moshi.adapter<Array<String>?>(Types.arrayOf(String::class.java), emptySet(), "messages")

  /**
   * The capacity 33 matches "GeneratedJsonAdapter(PLYApiError)": 21 + 11 + 1.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("PLYApiError").append(')') }

  override fun fromJson(reader: JsonReader): PLYApiError {
    var value_: String? = null
    var value_1: Array<String>? = null
    // Each cleared bit tells the default-argument constructor that the field was read
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          value_ = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          value_1 = nullableArrayOfStringAdapter.fromJson(reader)
          // Bit 1 belongs to messages. For example, {"messages":["x"]} ends with mask0 equal to
          // 0xfffffffd, so only code takes its default. {"code":"E1"} ends with 0xfffffffe, so
          // only messages does.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The constructor signature lists both field types, then the mask int and the marker. Its
    // order must match the values passed to newInstance below.
    val localConstructor: Constructor<PLYApiError> = this.constructorRef
        ?: PLYApiError::class.java.getDeclaredConstructor(String::class.java,
            Array<String>::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        value_,
        value_1,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: PLYApiError?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    nullableStringAdapter.toJson(writer, value.code)
    writer.name("messages")
    nullableArrayOfStringAdapter.toJson(writer, value.messages)
    writer.endObject()
  }
}
